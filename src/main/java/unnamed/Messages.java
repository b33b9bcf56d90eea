package unnamed;

/**
 * The message table (Strings) under the name start-up and the processor use.
 */
public final class Messages {

	public static void load(String path) {
		Strings.load(path);
	}

	public static String getText(int id) {
		return Strings.getString(id);
	}
}
