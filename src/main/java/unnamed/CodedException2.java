package unnamed;

public class CodedException2 extends Exception {
	/**
	 * -1 means no code was given; only the two-argument constructor sets it.
	 */
	private int errorCode = -1;

    public CodedException2(final String msg, final int code) {
        super(msg);
		this.errorCode = code;
    }

    public CodedException2() {
    }

	public int getErrorCode() {
		return this.errorCode;
	}
    
    public CodedException2(final String msg) {
        super(msg);
    }
}
