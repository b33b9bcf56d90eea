/*
 * Holds the status code read from a response header; negative codes signal failure.
 */
package unnamed;

public final class HeaderInfo {
	private int code;

	public final int getCode() {
		return code;
	}

	public final void setCode(int statusCode) {
		code = statusCode;
	}

	public final void setHeaderType(int statusCode) {
		code = statusCode;
	}

	public final int getStatus() {
		return code;
	}

	public final int getType() {
		return code;
	}
}
