package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Each task is in the shared running list only while run() is active, so cancelAll() reaches just
 * the tasks that are executing at that moment.
 */
public abstract class WorkerTask extends Thread {
	// State stuff:
	/** A list of tasks being run. */
	private static Vector running = new Vector();

	/** True if the task is cancelled, false otherwise. */
	private volatile boolean cancelled = false;

	/** The cancellation lock. */
	private Object lock = new Object();

	/**
	 * Cancels all tasks being executed.
	 */
	public static void cancelAll() {
		// Holding the list's lock stops tasks from adding or removing themselves during the
		// enumeration. The list is emptied afterwards, so later cancelAll() calls skip these
		// tasks.
		synchronized (running) {
			WorkerTask next;

			// Cancel all tasks:
			Enumeration e = running.elements();
			while (e.hasMoreElements()) {
				next = (WorkerTask) e.nextElement();
				next.cancel();
			}
			running.removeAllElements();
		}
	}

	/**
	 * Executes the task.
	 */
	protected abstract void execute() throws InterruptedException;

	/**
	 * Returns true if the task was cancelled, false otherwise.
	 */
	protected final boolean isCancelled() {
		return this.cancelled;
	}

	/**
	 * Implemented to throw an InterruptedException if the thread is
	 * cancelled.
	 */
	protected final void checkCancelled() throws InterruptedException {
		if (this.cancelled) {
			throw new InterruptedException("Cancelled");
		}
	}

	/**
	 * The task's main thread function.
	 */
	public final void run() {
		synchronized (running) {
			running.addElement(this);
		}
		try {
			this.execute();
		} catch (final InterruptedException e) {
			Logger.log(0, "Cancel has been pushed (or an actual interrupt occurred).");
		} catch (final Throwable t) {
			Logger.log(3, "WorkerTask: TL Throwable: " + t);
		} finally {
			// Removal is in finally, so the task leaves the list however execute() ends.
			synchronized (running) {
				running.removeElement(this);
			}
			Logger.log(0, "-----=====> Thread EXIT <=====-----");
		}
	}

	// Cancellation stuff:
	/**
	 * Cancels this task.
	 */
	protected void cancel() {
		this.cancelled = true;
		// The flag is set before notifyAll, so any thread woken on the lock already sees the task
		// as cancelled.
		synchronized (this.lock) {
			this.lock.notifyAll();
		}
	}
}
