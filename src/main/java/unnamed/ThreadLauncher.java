package unnamed;

public final class ThreadLauncher {
    
    /**
     * Starts a new FileSyncTask for the handler on every call and returns without waiting for it.
     */
    public static void start2(Connection2 handler) {
        FileSyncTask thread = new FileSyncTask(handler);
        thread.start();
    }
}
