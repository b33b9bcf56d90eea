package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Picks one of a list of texts: LEFT and RIGHT step to the previous and next one (wrapping at
 * either end) and tell the listener; UP and DOWN move the focus. Subclasses draw it.
 */
public abstract class ChoiceField extends Widget implements ActionTarget, KeyHandler {
    private final String[] items;
    private int selectedIndex = 0;
    private CountHandler listener = null;

    public ChoiceField(final String[] items) {
        this.items = (items == null) ? new String[0] : items;
        int widest = 0;
        for (int i = 0; i < this.items.length; i++) {
            final int w = getFont().stringWidth(this.items[i]);
            if (w > widest) {
                widest = w;
            }
        }
        // The text is drawn 17 pixels in from each side, with the '-' and '+' marks 10 pixels
        // outside the text.
        final int mark = getFont().charWidth('+');
        setSize(widest + 34 + 2 * (10 + mark) + 4, getFont().getHeight() + 8);
    }

    /** The text of the selected item, or "" when there is none. */
    public String getValue() {
        return (selectedIndex >= 0 && selectedIndex < items.length) ? items[selectedIndex] : "";
    }

    public String getText() {
        return getValue();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getIndex() {
        return getSelectedIndex();
    }

    /** Selects the item without telling the listener; an index outside the list is ignored. */
    public void setSelectedIndex(final int index) {
        if (index >= 0 && index < items.length) {
            selectedIndex = index;
            repaint();
        }
    }

    public void setListener(final CountHandler listener) {
        this.listener = listener;
    }

    public boolean isSelected() {
        return isFocused();
    }

    public void handleAction(final int action) {
        switch (action) {
            case Canvas.LEFT:
                step(-1);
                break;

            case Canvas.RIGHT:
                step(1);
                break;

            case Canvas.UP:
                focusPrevious();
                break;

            case Canvas.DOWN:
                focusNext();
                break;
        }
    }

    /** Keys do not change the choice. */
    public void handleKey(final int key) {
    }

    private void step(final int delta) {
        if (items.length == 0) {
            return;
        }
        selectedIndex = (selectedIndex + delta + items.length) % items.length;
        repaint();
        final CountHandler l = listener;
        if (l != null) {
            l.apply(this);
        }
    }
}
