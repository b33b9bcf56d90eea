package unnamed;

/**
 * TextAreaScreen under the name the action processor uses.
 */
public final class AlertDialog extends TextAreaScreen {
    public AlertDialog(final String text) {
        super(text);
    }
}
