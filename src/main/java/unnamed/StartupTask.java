package unnamed;

/**
 * The start-up task the action processor calls back: it initializes the subsystems while the
 * splash shows the progress bar, and it ends the application when processing is over.
 */
public interface StartupTask {
    void initialize(ProgressMonitor progress);

    void exit();
}
