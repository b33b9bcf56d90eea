package unnamed;

/**
 * The phonebook module as the contact wipe sees it (ActionThread.deleteContacts): open, delete
 * every contact, close. Jsr75Phonebook is the module.
 */
public interface FieldStore {

	void openPhonebook() throws ContactSyncException;

	void deleteAll() throws ContactSyncException;

	void closePhonebook() throws ContactSyncException;
}
