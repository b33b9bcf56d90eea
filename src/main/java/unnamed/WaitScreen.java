package unnamed;

import javax.microedition.lcdui.Command;

/**
 * The application's canvas: shows the splash container, then each screen the processor and its
 * action threads queue, with the screen's softkeys.
 */
public final class WaitScreen extends VisitableItem implements RequestHandler, AppComponent {
    public WaitScreen() {
        super();
    }

    /** Shows the container; a screen with softkeys also gets them registered. */
    public final void setCurrentView(final ScreenContainer view) {
        if (view instanceof SoftkeyScreen) {
            accept((SoftkeyScreen) view);
        } else {
            setCurrentScreen(view);
        }
    }

    public final void handle(final Payload screen) {
        accept(screen);
    }

    public final void addMenuCommand(final Command command) {
        registerCommand(command);
    }
}
