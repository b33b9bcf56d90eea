package unnamed;

/**
 * Gives the contact wipe (ActionThread.deleteContacts) the phonebook module that
 * PhonebookProvider holds.
 */
public final class PhonebookAccess {

	private PhonebookAccess() {
	}

	public static boolean isCapable() {
		return PhonebookProvider.hasPhonebook();
	}

	public static Jsr75Phonebook getPhonebook() {
		return PhonebookProvider.getPhonebook();
	}
}
