package unnamed;

/**
 * A file system error with a code: 0 file system full, 1 write error, 2 stream ended early,
 * 4 delete failed, 10 open failed.
 */
public class BackupException extends ErrorCodeException {

    public BackupException(String msg, int errorCode) {
        super(msg, errorCode);
    }

    public BackupException(String msg) {
        super(msg);
    }
}
