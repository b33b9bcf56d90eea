package unnamed;

/**
 * A theme source that also accepts a progress status value.
 */
public interface ProgressReporter extends ThemeSource {
    void setProgress(int status);
}
