package unnamed;

/**
 * Loads and reads the message table (Strings).
 */
public final class StringTable {

	public static void loadBundle(String path) {
		Strings.load(path);
	}

	public static String getString(int id) {
		return Strings.getString(id);
	}

	public static String[] getStrings(int[] ids) {
		return Strings.getStrings(ids);
	}
}
