package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * <code>ColoredPanel</code> is a background color panel.
 *
 */
public final class ColoredPanel extends ScreenContainer {

    private String title;

    public ColoredPanel() {
        new Vector();
        this.title = null;
        // The border colours are set once at construction. Title stays null.
        this.setColors(0xFF00FFFF, 0x000000FF);
    }

    /**
     * Both overrides only delegate, so behaviour is that of ScreenContainer.
     */
    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void handleCommand(Command command) {
        super.handleCommand(command);
    }
}
