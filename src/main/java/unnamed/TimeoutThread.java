/*
 * Runs once on its own thread: unless a cancel was requested, fires key 0, then sets the finished
 * flag; exceptions are swallowed.
 */
package unnamed;

final class TimeoutThread extends Thread {
	// Properties:
	private boolean finished;
	private boolean cancelRequested;

	public final void run() {
		// Wait:
		try {
			sleep(0);
			if (this.cancelRequested == true) {
				return;
			}

			((ScreenManager) null).fireKey(0); // Fire the request's action.

			this.finished = true;
		} catch (final Exception E) {
			// Ignored.
		}
	}

}
