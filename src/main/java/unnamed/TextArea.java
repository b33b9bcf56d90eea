package unnamed;

/**
 * An empty ItemCursor: wrapped, scrollable text.
 */
public class TextArea extends ItemCursor {
    public TextArea() {
        super();
    }
}
