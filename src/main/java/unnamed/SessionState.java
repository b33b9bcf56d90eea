package unnamed;

/**
 * Holds application-wide session flags, a mode and the current ActionProcessor in static fields
 * with no instances; each setter simply overwrites its value. The five flags start false and mode
 * starts at 1.
 */
public final class SessionState {

    private static boolean ready;
    private static boolean running;
    private static boolean paused;
    private static boolean connected;
    private static boolean closed;
    private static ActionProcessor handler = null;
    /**
     * Only 1 or 0 is ever stored; see setMode.
     */
    private static int           mode = 1;
    
    public static boolean isConnected() {
        return SessionState.connected;
    }
    
    public static boolean isReady() {
        return SessionState.ready;
    }
    
    public static boolean isRunning() {
        return SessionState.running;
    }
    
    public static boolean isPaused() {
        return SessionState.paused;
    }
    
    public static void setConnected(boolean state) {
        SessionState.connected = state;
    }
    
    public static void setReady(boolean state) {
        SessionState.ready = state;
    }
    
    public static void setRunning(boolean state) {
        SessionState.running = state;
    }
    
    public static void setPaused(boolean state) {
        SessionState.paused = state;
    }

    public static void setClosed(boolean state) {
        SessionState.closed = state;
    }
    
    public static boolean isClosed() {
        return SessionState.closed;
    }
    
    public static int getMode() {
        return SessionState.mode;
    }
    
    /**
     * Any value other than 1 is stored as 0, e.g. 2 or -1 become 0.
     */
    public static void setMode(int mode) {
        if (mode == 1) {
            SessionState.mode = 1;
        } else {
            SessionState.mode = 0;
        }
    }
    
    public static ActionProcessor getHandler() {
        return (SessionState.handler);
    }
    
    /**
     * One handler is shared by all callers; setting null clears it.
     */
    public static void setHandler(ActionProcessor handler) {
        SessionState.handler = handler;
    }
}
