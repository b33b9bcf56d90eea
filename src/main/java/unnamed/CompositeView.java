/*
 * Adapts a container view to the canvas. Key codes, game actions and commands are forwarded to
 * onKey, onAction and onCommand. Painting draws the background, then each child in turn, clipped
 * to the child's bounds with the origin moved to its corner.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public class CompositeView extends ScreenContainer implements KeyHandler, CommandHandler, GameActionListener {
    public void dispatchAction(int action) {
        onAction(action);
    }

    public void handleKey(int key) {
        onKey(key);
    }

    public void paintChildren(Graphics graphics) {
        super.paintBackground(graphics);
        if(getChildCount() == 0) {
            return;
        }
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        Enumeration enumeration = children();
        while(enumeration.hasMoreElements()) {
            View child;
            int childX = (child = (View)enumeration.nextElement()).getX();
            int childY = child.getY();
            graphics.clipRect(childX, childY, child.getWidth(), child.getHeight());
            int childClipWidth = graphics.getClipWidth();
            int childClipHeight = graphics.getClipHeight();
            // Intersecting with a child's bounds leaves an empty clip when the child lies outside
            // the repaint area, so that child is skipped. The parent clip is restored after every
            // child, so each child starts from the full parent clip.
            if(childClipWidth > 0 && childClipHeight > 0) {
                graphics.translate(childX, childY);
                child.paintChildren(graphics);
                graphics.translate(-childX, -childY);
            }
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    public void addCommand(Command command) {
        onCommand(command);
    }
}
