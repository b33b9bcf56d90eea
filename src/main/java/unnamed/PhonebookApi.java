package unnamed;

/**
 * Gives start-up, the settings code and the processor the phonebook module that
 * PhonebookProvider holds.
 */
public final class PhonebookApi {

	private PhonebookApi() {
	}

	public static boolean isAvailable() {
		return PhonebookProvider.hasPhonebook();
	}

	/** The module, or null when the phone has no phonebook API. */
	public static PhonebookState getState() {
		return PhonebookProvider.getPhonebook();
	}

	/** Cancels the module's work and puts a fresh module in its place. */
	public static void close() {
		PhonebookProvider.reset();
	}
}
