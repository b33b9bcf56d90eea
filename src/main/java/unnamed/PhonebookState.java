package unnamed;

/**
 * The phonebook module as the settings code sees it (AppData): its log switch, the server's
 * phonebook_* mapping values and the wipe of its stored hashes. Jsr75Phonebook is the module.
 */
public interface PhonebookState {

	void setLogEnabled(boolean enabled);

	boolean isLogEnabled();

	void setDeviceProperty(String key, String value);

	void reset() throws CodedException;
}
