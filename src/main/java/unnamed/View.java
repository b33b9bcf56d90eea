package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The root widget (LayoutItem), which also paints through paintChildren.
 */
public abstract class View extends LayoutItem {
    public void paintChildren(Graphics graphics) {
        paint(graphics);
    }
}
