/*
 * An exception that carries an integer error code with its message; the constructors without a
 * code leave getErrorCode at -1.
 */
package unnamed;

public final class CodedException extends ContactSyncException {
    private int errorCode = -1;

    public CodedException(String message, int code) {
        super(message);

        errorCode = code;
    }

    public CodedException(String message) {
        super(message);
    }

    public CodedException() {
        super();
    }

    public final int getErrorCode() {
        return errorCode;
    }
}
