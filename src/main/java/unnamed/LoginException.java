package unnamed;

/**
 * A refused login (wrong PIN), as the contact exchange names the AuthException.
 */
public class LoginException extends AuthException {

	public LoginException(String message, int authFailureCode, String errorDetail) {
		super(message, authFailureCode, errorDetail);
	}
}
