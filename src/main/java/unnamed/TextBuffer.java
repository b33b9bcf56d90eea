package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A LabelItem whose text can be selected, as on the progress screen's labels.
 */
public class TextBuffer extends LabelItem {
    public TextBuffer(final String text) {
        super(text);
    }

    public TextBuffer(final String text, final Image icon) {
        super(text, icon);
    }

    /** Selects the text from start to end; a selected text is shown highlighted. */
    public final void select(final int start, final int end) {
        setHighlighted(end > start);
        repaint();
    }

    public final int length() {
        final String text = getText();
        return (text == null) ? 0 : text.length();
    }

    public final void setSelection(final int start, final int end) {
        select(start, end);
    }

    public final int getTextLength() {
        return length();
    }
}
