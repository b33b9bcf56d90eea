package unnamed;

/**
 * The ProcessRunnable the action processor queues to show a screen on its canvas.
 */
final class ViewUpdater extends ProcessRunnable {
    ViewUpdater(final ActionProcessor processor, final WaitScreen target, final Payload view) {
        super(processor, target, view);
    }
}
