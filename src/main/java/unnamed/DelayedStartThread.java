/*
 * Thread that, unless a stop was requested, sets a Payload's state to 0 and then marks itself
 * finished; exceptions are swallowed.
 */
package unnamed;

final class DelayedStartThread extends Thread {
	private boolean stopRequested;
	private boolean finished;
	private Payload screen;

	DelayedStartThread(Payload screen) {
		this.screen = screen;
	}

	public final void run() {
		try {
			Thread.sleep(0L);
			if (stopRequested)
				return;
			screen.setState(0);
			finished = true;
		} catch (Exception exception) {
		}
	}
}
