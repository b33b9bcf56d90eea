package unnamed;

/**
 * Steps taken before the main menu is shown in place of a running backup.
 */
final class MainMenu {

    /** Stops the tasks still running (the backup whose wait screen was cancelled). */
    static void prepare() {
        CancellableTask.cancelAll();
    }
}
