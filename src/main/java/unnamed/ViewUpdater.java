package unnamed;

/**
 * ProcessRunnable under the name the action processor uses: shows a screen on the canvas.
 */
final class ViewUpdater extends ProcessRunnable {
    ViewUpdater(final ActionProcessor processor, final WaitScreen target, final Payload view) {
        super(processor, target, view);
    }
}
