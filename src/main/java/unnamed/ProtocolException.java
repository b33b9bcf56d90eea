/*
 * Checked exception for protocol failures, with or without a message.
 */
package unnamed;

public final class ProtocolException extends Exception {
	public ProtocolException() {
		super();
	}

	public ProtocolException(String message) {
		super(message);
	}
}
