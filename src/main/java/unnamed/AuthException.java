/*
 * Checked exception for a rejected login, carrying an error code and an optional server
 * explanation string.
 */
package unnamed;

public class AuthException extends Exception {
	private int errorCode;
	private String detail = null;

	public AuthException(int authFailureCode) {
		errorCode = authFailureCode;
	}

	public AuthException(String message, int authFailureCode, String errorDetail) {
		super(message);
		errorCode = authFailureCode;
		detail = errorDetail;
	}

	public final int getErrorCode() {
		return errorCode;
	}

	/**
	 * Null when built with the code-only constructor.
	 */
	public final String getDetail() {
		return detail;
	}

	/** The server's explanation of the refusal. */
	public final String getExplanation() {
		return getDetail();
	}
}
