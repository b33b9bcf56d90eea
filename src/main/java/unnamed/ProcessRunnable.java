package unnamed;

/**
 * Wraps a command-handler
 *
 */
class ProcessRunnable implements Runnable {
  private RequestHandler target;
  private Payload argument;

  /** Construct a ProcessRunnable */
  public ProcessRunnable(final ActionProcessor processor, final RequestHandler target,
                         final Payload arg) {
    this.target = target;
    this.argument = arg;
  }

  /** Execute the command */
  public final void run() {
    // Runs the handler with the stored payload on whichever thread runs this Runnable; the
    // processor argument is not kept.
    target.handle(argument);
  }
}
