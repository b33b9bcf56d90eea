package unnamed;

/**
 * ProgressMonitor under the name the screens use.
 */
public final class ProgressBar extends ProgressMonitor {
    public ProgressBar() {
        super();
    }
}
