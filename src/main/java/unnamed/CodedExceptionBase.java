/*
 * Checked exception carrying an integer error code alongside its message; constructors that take
 * no code leave it at -1.
 */
package unnamed;

public class CodedExceptionBase extends Exception {
	private int errorCode = -1;

    public CodedExceptionBase(final String msg, final int code) {
        super(msg);
		this.errorCode = code;
    }

    public CodedExceptionBase() {
    }

	public int getErrorCode() {
		return this.errorCode;
	}
    
    public CodedExceptionBase(final String msg) {
        super(msg);
    }
}
