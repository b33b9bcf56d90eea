package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * A LabelItem as a row of a ListBox: its text is its key, and a row takes the highlight while it
 * is enabled.
 */
public class ListItem extends TextBuffer {
    private boolean marked = false;

    public ListItem(final String text) {
        super(text);
    }

    public ListItem(final String text, final Image icon) {
        super(text, icon);
    }

    public final boolean isSelectable() {
        return isItemEnabled();
    }

    /** A disabled row is shown but never highlighted or picked. */
    public final void setEnabled(final boolean enabled) {
        disable(!enabled);
    }

    /** The colour of the highlight. */
    public final void setColor(final int color) {
        setHighlightColor(color);
    }

    public final String getPayload() {
        return getText();
    }

    public final String getKey() {
        return getText();
    }

    public final void setFocused(final boolean focused) {
        setHighlighted(focused);
    }

    public final void setMarked(final boolean marked) {
        this.marked = marked;
    }

    public final boolean isMarked() {
        return marked;
    }

    public final void setBold(final boolean bold) {
        final Font f = getFont();
        setFont(Font.getFont(f.getFace(), bold ? (f.getStyle() | Font.STYLE_BOLD)
                : (f.getStyle() & ~Font.STYLE_BOLD), f.getSize()));
    }
}
