/*
 * Defers a call: when run, it passes the stored SoftkeyScreen to the stored item's accept; the
 * owner is not kept.
 */
package unnamed;

final class CallbackRunnable implements Runnable {
    private VisitableItem target;

    private SoftkeyScreen argument;

    public CallbackRunnable(final ActionProcessor owner,
      final VisitableItem target, final SoftkeyScreen argument) {
        this.target = target;
        this.argument = argument;
    }

    public final void run() {
        target.accept(argument);
    }
}
