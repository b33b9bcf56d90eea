package unnamed;

/**
 * A ProgressMonitor: a bar with a label, filled from min to max.
 */
public final class ProgressBar extends ProgressMonitor {
    public ProgressBar() {
        super();
    }
}
