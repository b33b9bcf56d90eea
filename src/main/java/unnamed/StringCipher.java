package unnamed;

/**
 * Obfuscates a stored string; applying it twice with the same key gives the text back.
 */
public final class StringCipher {

	public static String transform(String text, String key) {
		return SecUtils.xor(text, key);
	}
}
