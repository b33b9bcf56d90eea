package unnamed;

/**
 * ItemCursor under its other name.
 */
public class TextArea2 extends ItemCursor {
    public TextArea2() {
        super();
    }
}
