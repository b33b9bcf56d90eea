package unnamed;

/**
 * A phonebook error with a code, as the contact exchange names it.
 */
public class PhonebookException extends ContactSyncException {

    public PhonebookException(String message, int code) {
        super(message, code);
    }
}
