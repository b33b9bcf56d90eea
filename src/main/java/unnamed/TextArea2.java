package unnamed;

/**
 * An empty ItemCursor: wrapped, scrollable text.
 */
public class TextArea2 extends ItemCursor {
    public TextArea2() {
        super();
    }
}
