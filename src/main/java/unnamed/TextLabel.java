package unnamed;

/**
 * ItemCursor holding a given text, used as a wrapped label.
 */
public class TextLabel extends ItemCursor {
    public TextLabel(final String text) {
        super();
        setText(text);
    }
}
