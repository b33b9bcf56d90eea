package unnamed;

/**
 * The ActionProcessor's worker thread for one action: ActionThread.
 */
final class ItemSource extends ActionThread {

    ItemSource(ActionProcessor actionProcessor, int actionCode) {
        super(actionProcessor, actionCode);
    }
}
