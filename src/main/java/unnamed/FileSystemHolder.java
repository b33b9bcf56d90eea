/*
 * Keeps one shared FileSystemState, created when the class initializes and replaced by reset, or
 * null when no file API can be loaded. Every read and swap of instance goes through LOCK, so a
 * caller never sees a half-finished replacement. createFileSystem probes two connection API
 * classes in turn and builds the matching implementation by reflection, logging each failure
 * instead of throwing.
 */
package unnamed;

public final class FileSystemHolder
{

    public static FileSystemState getFileSystem()
    {
        synchronized(LOCK) {
            return instance;
        }
    }

    public static boolean isAvailable()
    {
        synchronized(LOCK) {
            if(instance != null)
                return true;
            else
                return false;
        }
    }

    /**
     * Closes the current instance before probing again; if both probes now fail, instance becomes
     * null and isAvailable returns false.
     */
    public static void reset()
    {
        synchronized(LOCK) {
                if(instance != null)
                    instance.close();
                instance = createFileSystem();
        }
    }

    private static FileSystemState createFileSystem()
    {
        FileSystemState fileSystem = null;
        try
        {
            // Loading the API class first means a device without that API fails here, inside the
            // catch, before any implementation class is touched.
            Class.forName("javax.microedition.io.file.FileConnection");
            fileSystem = (FileSystemState)Class.forName("unnamed.FileSystemState").newInstance();
        }
        catch(Throwable throwable) {
            Log.log(3, (new StringBuffer("Cannot load FileSystem class: javax.microedition.io.file.FileConnection: ")).append(throwable.toString()).toString());
        }
        // Reached with null both when the first API class is absent and when its implementation
        // fails to load, construct or cast.
        if(fileSystem == null) {
            try {
                Class.forName("com.motorola.io.FileConnection");
                fileSystem = (FileSystemState)Class.forName("com.calnorix.j2me.filesystem.impl.MotoFileSystem").newInstance();
            }
            catch(Throwable throwable1) {
                Log.log(3, (new StringBuffer("Cannot load FileSystem class: com.motorola.io.FileConnection: ")).append(throwable1.toString()).toString());
                Log.log(1, "No file system access API found; continuing.");
            }
        }
        return fileSystem;
    }

    private static Object LOCK = new Object();
    private static FileSystemState instance = createFileSystem();

}
