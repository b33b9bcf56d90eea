/*
 * Stacks children vertically in insertion order, centring each horizontally within the container's
 * width.
 */
package unnamed;

import java.util.Enumeration;

/**
 * A <code>FlowLayout</code> is a <code>ScreenContainer</code> which lays out
 * its child <code>Widget</code>s from top to bottom.
 */
public class FlowLayout extends ScreenContainer { 
    
    public FlowLayout() {
    }

    /**
     * The 0,0 position is temporary; layout() overwrites it.
     */
    public void place(Widget widget) {
        addChild(widget, 0, 0);
    }
    
    public void layout() {
        Widget  widget;
        int     yStart     = 0;
        int     widgetY    = 0;
        int     availWidth = getWidth();
        int     availHeight = getHeight();
        
        for (Enumeration list = getChildren(); 
                         list.hasMoreElements();) {
        
            int widgetWidth;
            int widgetHeight;
            int widgetPadding = 0;

            widget       = (Widget)list.nextElement();
            widgetHeight = widget.getHeight();
            widgetWidth  = widget.getWidth();

            // Example: a container 100 wide and a child 60 wide give a remainder of 40 and an x of
            // 20; a 120-wide child is cut to 100 at x 0.
            int remainder = availWidth - widgetWidth;
            // A child crossing the bottom edge is shortened to the rest of the available height,
            // e.g. y 40, height 20 and container height 50 give height 10.
            if (widgetY + widgetHeight > availHeight){
                widgetHeight = availHeight - widgetY ;
            }
            if (remainder < 0) {
                widgetWidth = availWidth;
            } else if (remainder > 0) {
                widgetPadding = remainder / 2;
            }
            switch (0) {
                case 0: {
                    widget.setPosition(widgetPadding, widgetY);
                    break;
                }
                default: {
                    widget.setPosition(3, widgetY);
                    break;
                }
            }
            widget.setSize(widgetWidth, widgetHeight);
            // The next child starts directly below this one's possibly shortened height.
            widgetY += widgetHeight;
        }
    }
}
