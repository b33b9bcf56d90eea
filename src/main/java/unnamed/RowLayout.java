/*
 * Places a panel's children in one row from left to right, each starting where the previous one
 * ended, clipping widths at the panel's right edge and centering or capping heights.
 */
package unnamed;

import java.util.Enumeration;

/**
 * Simple horizontal row layout; places components left-to-right, vertically centered.
 * Shrinks an item that would exceed the width; items taller than the row get the row height.
 */
public class RowLayout extends Panel {

    /** Adds a component at position (0,0). */
    public void addComponent(LayoutItem component) {
        addAt(component, 0, 0);
    }

    /** Arranges components horizontally within the panel and centers shorter ones vertically. */
    public void layoutComponents() {
        int x = 0;
        int dy = 0;
        int w = getWidth();
        int h = getHeight();
        Enumeration enumeration = getChildren();

        while(enumeration.hasMoreElements()) {
            LayoutItem item;
            int w2 = (item = (LayoutItem)enumeration.nextElement()).getWidth();
            int h2 = item.getHeight();
            int top = 0;
            // offset is the spare height: a 10-high child in a 30-high row gets offset 20 and top
            // 10, while a 40-high child gets height 30 and top 0.
            int offset = h - h2;
            if ((x + w2) > w) {
                // A child crossing the right edge is cut to the remaining width, so once the row
                // is full every later child gets width 0.
                w2 = w - x;
            }
            if (offset < 0) {
                h2 = h;
            } else if (offset > 0) {
                top = offset / 2;
            }

            switch (0) {
                case 0:
                    item.setLocation(top, x);
                    break;
                default:
                    item.setLocation(3, x);
                    break;
            }

            item.setSize(h2, w2);
            x += w2;
        }

    }
}
