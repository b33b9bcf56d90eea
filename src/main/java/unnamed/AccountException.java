/*
 * Checked exception for an account that may not be created, carrying the server explanation and
 * the status code.
 */
package unnamed;

public final class AccountException extends Exception {
	private final String details;
	private int errorCode;

	public AccountException(String errorMessage, String details,
			int errorCode) {
		super(errorMessage);
		this.details = details;
		this.errorCode = errorCode;
	}

	public final String getDetails() {
		return details;
	}

	public final String toString() {
		// Yields Throwable's text followed by ": ex[", the details and "]", so the result ends in,
		// for example, ": ex[reason]".
		return new StringBuffer(String.valueOf(super.toString()))
				.append(": ex[").append(details).append("]").toString();
	}

	public final int getErrorCode() {
		return errorCode;
	}

	/** The server's explanation of the refusal. */
	public final String getExplanation() {
		return getDetails();
	}
}
