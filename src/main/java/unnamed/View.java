package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The root widget under the name CompositeView uses, with painting under its name there.
 */
public abstract class View extends LayoutItem {
    public void paintChildren(Graphics graphics) {
        paint(graphics);
    }
}
