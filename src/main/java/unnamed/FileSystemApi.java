package unnamed;

/**
 * The file-system provider for start-up, settings and the processor; the file system object
 * itself is held by FileSystemHolder.
 */
public final class FileSystemApi {

	private FileSystemApi() {
	}

	public static boolean isAvailable() {
		return FileSystemHolder.isAvailable();
	}

	/** The file system, or null when the phone has no file API. */
	public static FileSystemState getState() {
		return FileSystemHolder.getFileSystem();
	}

	/** Cancels the file system's work and puts a fresh one in its place. */
	public static void close() {
		FileSystemHolder.reset();
	}
}
