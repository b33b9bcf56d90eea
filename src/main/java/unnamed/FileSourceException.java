package unnamed;

/**
 * A file system error with a code, as the file exchange names it.
 */
public class FileSourceException extends ErrorCodeException {

    public FileSourceException(String msg, int errorCode) {
        super(msg, errorCode);
    }

    public FileSourceException(String msg) {
        super(msg);
    }
}
