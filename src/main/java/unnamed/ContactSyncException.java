package unnamed;

/**
 * A phonebook error with a code (the phonebook's CodedException is one).
 */
public class ContactSyncException extends CodedExceptionBase {

    public ContactSyncException(String message, int code) {
        super(message, code);
    }

    public ContactSyncException(String message) {
        super(message);
    }

    public ContactSyncException() {
        super();
    }
}
