package unnamed;

/**
 * The phonebook module provider under the name the contact wipe uses; the module itself is held
 * by PhonebookProvider.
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
