package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Base class for running tasks that can be canceled. Canceling is achieved by
 * checking a cancel flag at certain points of execution and throwing an
 * InterruptedException if it is set.
 *
 */
public abstract class CancellableTask extends Thread {
  /** Cancel flag */
  private volatile boolean cancelled;
  /** Object to lock on. */
  private Object lock;
  /** List of running tasks */
  private static Vector runningTasks = new Vector();

  /** Cancel all running cancellable tasks */
  public static void cancelAll() {
    // Flags every registered task and empties the list; each task stops only at its next
    // cancellation checkpoint.
    synchronized (runningTasks) {
      final Enumeration e = runningTasks.elements();
      while (e.hasMoreElements()) {
        final CancellableTask work = (CancellableTask) e.nextElement();
        work.cancel();
      }
      runningTasks.removeAllElements();
    }
  }

  /** Construct a CancellableTask */
  public CancellableTask() {
    this.cancelled = false;
    this.lock = new Object();
  }

  /** Do the work of the task */
  protected abstract void doWork() throws InterruptedException;

  /** Returns true if the task has been cancelled, false o/w */
  protected final boolean isCancelled() {
    return cancelled;
  }

  /** Ensures that the task has not been cancelled and throws an InterruptedException if it has */
  protected final void checkCancelled() throws InterruptedException {
    if (cancelled) {
      throw new InterruptedException("Cancelled");
    }
  }

  /** Executed on a new thread to run the worker task */
  public final void run() {
    // A task registers only once running, so cancelAll never reaches one that has not yet started.
    synchronized (runningTasks) {
      runningTasks.addElement(this);
    }

    try {
      try {
        doWork();
      }
      catch (InterruptedException e) {
        // Found a checkpoint to quit early
        Log.log(0, "Cancel has been pushed (or an actual interrupt occurred).");
      }
      catch (Throwable th) {
        // Top-level exception handling
        Log.log(3, "WorkerTask: TL Throwable: " + th);
      }
    }
    finally {
      // Removal happens in finally, so a finished task never stays in the list.
      synchronized (runningTasks) {
        runningTasks.removeElement(this);
      }

      Log.log(0, "-----=====> Thread EXIT <=====-----");
    }
  }

  /** Cancel the worker task */
  protected void cancel() {
    // The flag is set before notifyAll, so threads waiting on lock see it when they wake.
    cancelled = true;

    synchronized (lock) {
      lock.notifyAll();
    }
  }

}
