package unnamed;

/**
 * A file system error with a code, thrown by the file exchange.
 */
public class FileSourceException extends ErrorCodeException {

    public FileSourceException(String msg, int errorCode) {
        super(msg, errorCode);
    }

    public FileSourceException(String msg) {
        super(msg);
    }
}
