package unnamed;

/**
 * A TextAreaScreen showing the given text.
 */
public final class AlertDialog extends TextAreaScreen {
    public AlertDialog(final String text) {
        super(text);
    }
}
