package unnamed;

/**
 * A ScreenContainer that takes keys (KeyHandler) and game actions (ActionTarget), places children
 * and hands the focus on at the ends of a list.
 */
public class Panel extends ScreenContainer implements KeyHandler, ActionTarget {
    public Panel() {
        super();
    }

    public void handleKey(final int key) {
        onKeyEntered(key);
    }

    public void handleAction(final int action) {
        onGameAction(action);
    }

    public void placeItem(final LayoutItem item, final int x, final int y) {
        addChild(item, x, y);
    }

    public void addAt(final LayoutItem item, final int x, final int y) {
        addChild(item, x, y);
    }

    /** The number of children laid out. */
    public int getScrollPosition() {
        return getChildCount();
    }

    /** At the first row: the focus passes to the widget before this one, when there is one. */
    public void moveToTop() {
        focusPrevious();
    }

    /** At the last row: the focus passes to the widget after this one, when there is one. */
    public void moveToBottom() {
        focusNext();
    }
}
