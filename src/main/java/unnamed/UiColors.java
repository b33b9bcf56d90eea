package unnamed;

/**
 * AlertScreen under the name the action processor and the start-up task use.
 */
public final class UiColors extends AlertScreen {
    public UiColors(final String text, final int widthPercent, final int heightPercent, final int align) {
        super(text, widthPercent, heightPercent, align);
    }
}
