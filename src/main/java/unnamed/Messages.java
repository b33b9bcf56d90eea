package unnamed;

/**
 * Loads and reads the message table (Strings).
 */
public final class Messages {

	public static void load(String path) {
		Strings.load(path);
	}

	public static String getText(int id) {
		return Strings.getString(id);
	}
}
