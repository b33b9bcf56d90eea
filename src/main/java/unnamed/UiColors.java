package unnamed;

/**
 * An AlertScreen: a message box on a screen with softkeys.
 */
public final class UiColors extends AlertScreen {
    public UiColors(final String text, final int widthPercent, final int heightPercent, final int align) {
        super(text, widthPercent, heightPercent, align);
    }
}
