package unnamed;

/**
 * The phonebook module provider under the name start-up, settings and the processor use; the
 * module itself is held by PhonebookProvider.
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
