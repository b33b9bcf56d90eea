package unnamed;

/**
 * A message in a box on a screen with softkeys: the box takes the given percentages of the
 * screen's width and height and shows the text wrapped, in the alert colours.
 */
public class AlertScreen extends Dialog {
    private static int highlightColor = 0xFFFFD0B0;
    private static int textColor = 0x000000;

    /** The background colour of the message box. */
    public static void setHighlightColor(final int color) {
        highlightColor = color;
    }

    public static void setTextColor(final int color) {
        textColor = color;
    }

    /**
     * @param align text alignment: 2 left, 5 right, 8 centre
     */
    public AlertScreen(final String text, final int widthPercent, final int heightPercent, final int align) {
        super();
        final int w = AppState.screenWidth;
        final int h = AppState.screenHeight;
        setSize(w, h);
        final ItemCursor box = new ItemCursor();
        box.setBackgroundColor(highlightColor);
        box.setFontColor(textColor);
        box.setBordered(true);
        box.setAlign(align);
        box.setSize(w * widthPercent / 100, 0);
        box.setText(text);
        box.setSize(w * widthPercent / 100, h * heightPercent / 100);
        addItemSelected(box, true);
    }
}
