package unnamed;

/**
 * This class provides simple security support.
 * 
 * It is not device specific.
 * 
 */
public final class SecUtils {

	/**
	 * Performs a xor operation on the input string.
	 * 
	 * @param text
	 *            a string with characters between 0 and 65535
	 * @param key
	 *            a non-empty secret key, repeated over the text.
	 * 
	 * @return text, xored, or null if the text is null
	 */
	public static String xor(final String text, final String key) {
		if (text == null) {
			Logger.log(1,"SecUtils.xor - Unable to encrypt, text is null");
			return null;
		}

		final int len = key.length();
		final int maxi = text.length();
		final char[] chars = new char[maxi];
		
		for (int i = 0; i < maxi; i++) {
			final int k = key.charAt(i % len);
			final char c = text.charAt(i);
			final char n = (char) (c ^ k);
			
			chars[i] = n;
			
		}

		return new String(chars);
	}
}
