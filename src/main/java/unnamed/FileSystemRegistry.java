package unnamed;

/**
 * A registry of the available file system accessors.
 */
public final class FileSystemRegistry {
    /**
     * Guards all reads and replacements of fileSystem.
     */
    private static Object     lock = new Object();
    /**
     * Created once, when the class loads.
     */
    private static cc fileSystem = createFileSystem();

    /**
     * Gets the file system adapter on this handset.  If no adapter
     * is available, null will be returned.
     *
     * @return The adapter to the file system, or null if no adapter
     *         is available.
     * @see    #hasFileSystem
     */
    public static cc getFileSystem() {
        synchronized (lock) {
            return fileSystem;
        }
    }

    /**
     * Checks if an adapter to the file system is available.
     *
     * @return True if a file system adapter is available, or false
     *         if no adapter is available.
     */
    public static boolean hasFileSystem() {
        synchronized (lock) {
            return (fileSystem != null);
        }
    }

    /**
     * Closes the file system adapter and creates a new one.
     */
    public static void resetFileSystem() {
        synchronized (lock) {
            if (fileSystem != null)
                fileSystem.close();
            fileSystem = createFileSystem();
        }
    }

    private static cc createFileSystem() {
        cc result = null;

        // Try to create the file system
        try {
            // Probes the standard FileConnection API by name first. Any failure falls back to the
            // Motorola API, and if that also fails the result is null.
            Class.forName("javax.microedition.io.file.FileConnection");
            Class classObj = Class.forName("unnamed.cc");

            result = (cc)classObj.newInstance();
        } catch (Throwable e) {
            Logger.log(3, "Cannot load FileSystem class: " +
                       "javax.microedition.io.file.FileConnection: " + e.toString());

            try {
                Class.forName("com.motorola.io.FileConnection");
                Class classObj = Class.forName("com.calnorix.j2me.filesystem.impl.MotoFileSystem");

                result = (cc)classObj.newInstance();
            } catch (Throwable e2) {
                Logger.log(3, "Cannot load FileSystem class: " +
                           "com.motorola.io.FileConnection: " + e2.toString());
                Logger.log(1, "No file system access API found; continuing.");
                result = null;
            }
        }

        return result;
    }
}
