package unnamed;

/**
 * The message table (Strings) under the name the screens use.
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
