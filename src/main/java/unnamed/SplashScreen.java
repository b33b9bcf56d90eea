package unnamed;

/**
 * Container shown while the program starts: the splash image with the progress bar placed on it.
 */
public final class SplashScreen extends ScreenContainer {
    public SplashScreen() {
        super();
    }

    public void setExitListener(final CommandHandler listener) {
        addCommandListener(listener);
    }

    public void addComponent(final LayoutItem component, final int x, final int y) {
        addChild(component, x, y);
    }

    public void layoutChildren() {
        layout();
    }
}
