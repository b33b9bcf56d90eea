package unnamed;

/**
 * A refused login (wrong PIN), thrown by the contact exchange.
 */
public class LoginException extends AuthException {

	public LoginException(String message, int authFailureCode, String errorDetail) {
		super(message, authFailureCode, errorDetail);
	}
}
