package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public class ScreenContainer extends Widget implements ItemSelectionListener, CommandHandler, ProgressReporter {
    /**
     * Game actions from GameScreen are dispatched as key releases, and keys as key presses.
     */
    public void setProgress(final int action) {
        dispatchKeyReleased(action);
    }

    public void selectChild(final int key) {
        synchronized (this) {
            Logger.log(3, "qqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqq");
            dispatchKeyPressed(key);
        }
    }

    public void paint(final Graphics graphics) {
        int clipX;
        int clipY;
        int clipWidth;
        int clipHeight;
        super.paintBackground(graphics);

        // Without children only the background is painted.
        if (this.getChildCount() == 0) {
            return;
        }

        // The incoming clip is saved and restored after each child, so one child's bounds do not
        // narrow the next.
        clipX = graphics.getClipX();
        clipY = graphics.getClipY();
        clipWidth = graphics.getClipWidth();
        clipHeight = graphics.getClipHeight();

        // Children paint in enumeration order, so later ones paint over earlier ones.
        final Enumeration children = this.getChildren();

        while (children.hasMoreElements()) {
            final Widget child = (Widget) children.nextElement();
            final int x = child.getX();
            final int y = child.getY();

            // Intersects the clip with the child's bounds, so the child cannot paint outside
            // itself.
            graphics.clipRect(x, y, child.getWidth(),
              child.getHeight2());
            
            // Only paint the child if part of it lies inside the clip
            if (graphics.getClipWidth() > 0 && graphics.getClipHeight() > 0){
                graphics.translate(x, y);
                child.paint(graphics);
                graphics.translate(-x, -y);
            }
            
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    public void handleCommand(final Command command) {
        dispatchCommand(command);
    }
}
