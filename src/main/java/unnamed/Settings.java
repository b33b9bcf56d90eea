package unnamed;

import javax.microedition.rms.RecordStoreException;

/**
 * The stored settings an account update reads and writes.
 */
public final class Settings {

	/** The server URL to connect to. */
	public static String getServerAddress() {
		return AppData.getServerUrl();
	}

	/** The token of an updated account is its new PIN. */
	public static void storeToken(String token) {
		AppData.setPin(token);
	}

	public static void save() throws RecordStoreException {
		AppData.saveProperties();
	}
}
