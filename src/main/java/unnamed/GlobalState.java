/*
 * Keeps program-wide state in static fields with plain getters and setters: five boolean flags, a
 * transfer mode and the current session. The file sync task sets the current session before a sync
 * starts and then sends its progress callbacks to whatever session is stored here.
 */
package unnamed;

public final class GlobalState
{

    private static boolean syncRequested = false;
    private static boolean syncActive = false;
    private static boolean networkBusy = false;
    private static boolean uploadPending = false;
    private static boolean debugMode = false;

    /**
     * Stays null until setCurrentSession is called, so getCurrentSession returns null before then.
     */
    private static ActionProcessor currentSession = null;

    /**
     * Starts at 1, so the sync task's isTransferIdle check returns false until a mode other than 1
     * is set.
     */
    private static int transferMode = 1;

    public static boolean getUploadPending( )
    {
        return uploadPending;
    }

    public static boolean getSyncRequested( )
    {
        return syncRequested;
    }

    public static boolean getSyncActive( )
    {
        return syncActive;
    }

    public static boolean getNetworkBusy( )
    {
        return networkBusy;
    }

    public static void setUploadPending( boolean pending )
    {
        uploadPending = pending;
    }

    public static void setSyncRequested( boolean request )
    {
        syncRequested = request;
    }

    public static void setSyncActive( boolean active )
    {
        syncActive = active;
    }

    public static void setNetworkBusy( boolean busy )
    {
        networkBusy = busy;
    }

    public static void setDebugMode( boolean debug )
    {
        debugMode = debug;
    }

    public static boolean getDebugMode( )
    {
        return debugMode;
    }

    public static int getTransferMode( )
    {
        return transferMode;
    }

    // Any mode other than 1 is stored as 0
    public static void setTransferMode( int mode )
    {
        // For example, setTransferMode(2) stores 0, which makes isTransferIdle return true.
        if ( mode == 1 )
        {
            transferMode = 1;
        }
        else
        {
            transferMode = 0;
        }
    }

    public static ActionProcessor getCurrentSession( )
    {
        return currentSession;
    }

    public static void setCurrentSession( ActionProcessor session )
    {
        currentSession = session;
    }

}
