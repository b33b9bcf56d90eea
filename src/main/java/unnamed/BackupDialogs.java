package unnamed;

public final class BackupDialogs {
    
    /**
     * Starts a FileSyncTask thread for the handler and returns without waiting.
     */
    public static void show(ActionProcessor handler) {
        FileSyncTask thread = new FileSyncTask(handler);
        thread.start();
    }
}
