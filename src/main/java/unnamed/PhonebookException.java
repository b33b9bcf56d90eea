package unnamed;

/**
 * A phonebook error with a code, thrown by the contact exchange (ContactSync).
 */
public class PhonebookException extends ContactSyncException {

    public PhonebookException(String message, int code) {
        super(message, code);
    }
}
