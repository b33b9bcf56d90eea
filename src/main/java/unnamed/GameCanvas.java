/*
 * Hosts one CompositeView at a time on an LCDUI canvas and turns platform events into calls on it.
 * setCurrentView sizes the view to the whole canvas and lays it out. Key releases become digit
 * keys, key 127 or game actions, passed to handleKey or dispatchAction. Commands added through
 * registerCommand come back through commandAction. paint draws the view either directly or, when
 * the shared back-buffer flag is set, into an offscreen image that is then copied to the screen
 * and to a second backing image.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements UiConstants, CommandListener {
    /**
     * Shared by all instances: a key release with this code is reported as key 127 instead of
     * being mapped. The initial -8 applies until setLastKeyCode is called.
     */
    private static int lastKeyCode = -8;
    private static Font font = UiConstants.DEFAULT_FONT;
    private static boolean useBackBuffer = true;
    /**
     * Keeps each command added through registerCommand, so clearCommands can remove exactly those
     * from the canvas.
     */
    private Vector commands = new Vector();
    private ColoredPanel handler = null;
    private int offsetX = 0;
    private int offsetY = 0;
    private boolean ready = false;
    private boolean painted = false;
    private CompositeView currentView = null;
    private CompositeView pendingView = null;
    private Image backingImage = null;
    private Image offscreenImage = null;

    public static Font getFont() {
        return font;
    }

    public static void setLastKeyCode(int keyCode) {
        lastKeyCode = keyCode;
    }

    public static void setUseBackBuffer(boolean enabled) {
        useBackBuffer = enabled;
    }

    /**
     * Sets this canvas as the listener on every call, so commands reach commandAction however many
     * are added.
     */
    public final void registerCommand(Command command) {
        commands.addElement(command);
        this.addCommand(command);
        this.setCommandListener(this);
    }

    /**
     * After removing each stored command, a new empty list is started, so a later clear does not
     * try to remove them again.
     */
    public final void clearCommands() {
        Enumeration enumeration = commands.elements();
        while (enumeration.hasMoreElements()) {
            this.removeCommand((Command) enumeration.nextElement());
        }
        commands = new Vector();
    }

    public void commandAction(Command command, Displayable displayable) {
        String fixCenterKeyIssue;
        String label;
        // When fixCenterKeyIssue is "yes", a "Select" or "Sélection" command acts as the centre
        // key. It dispatches the FIRE game action, and the view never receives the command.
        if ((fixCenterKeyIssue = AppData.fixCenterKeyIssue) != null && fixCenterKeyIssue.equals("yes")
                && ((label = command.getLabel()) != null && label.equals("Select") || label.equals("S\u00e9lection"))) {
            dispatchAction(Canvas.FIRE);
            return;
        }
        // Any other command goes to the current view, whose addCommand hands it to onCommand. With
        // no view, the command is dropped.
        if (currentView != null) {
            currentView.addCommand(command);
        }
    }

    private void dispatchKey(int keyCode) {
        if (currentView != null) {
            currentView.handleKey(keyCode);
        }
    }

    private void dispatchAction(int action) {
        if (currentView != null) {
            currentView.dispatchAction(action);
        }
    }

    final int getViewHeight() {
        return this.getHeight();
    }

    public final int getHeight() {
        return super.getHeight();
    }

    public final int getWidth() {
        return super.getWidth();
    }

    /**
     * Input is acted on only at release. On the BlackBerry branch the game action is looked up
     * before any mapping, so RIGHT while GameState.mode is 6 is swallowed even if the key is also
     * a digit or letter.
     */
    protected void keyReleased(int keyCode) {
        int gameAction;
        if (AppData.isBlackberry8700()) {
            if ((gameAction = this.getGameAction(keyCode)) == Canvas.RIGHT && GameState.mode == 6) {
                return;
            }
            // On this branch code 8 also yields key 127, as does the code stored by
            // setLastKeyCode.
            if (lastKeyCode == keyCode || keyCode == 8) {
                dispatchKey(127);
                return;
            }
            // Key code 10 dispatches FIRE and then still falls through to the mappings below.
            if (keyCode == 10) {
                dispatchAction(Canvas.FIRE);
            }
            // QWERTY letters are mapped onto the phone keypad digits
            switch (keyCode) {
                // Each letter code shares a case with a keypad key: 119 and KEY_NUM1 both dispatch
                // 1, and 101 and KEY_NUM2 both dispatch 2.
                case 119:
                case Canvas.KEY_NUM1:
                    dispatchKey(1);
                    return;
                case 101:
                case Canvas.KEY_NUM2:
                    dispatchKey(2);
                    return;
                case 114:
                case Canvas.KEY_NUM3:
                    dispatchKey(3);
                    return;
                case 115:
                case Canvas.KEY_NUM4:
                    dispatchKey(4);
                    return;
                case 100:
                case Canvas.KEY_NUM5:
                    dispatchKey(5);
                    return;
                case 102:
                case Canvas.KEY_NUM6:
                    dispatchKey(6);
                    return;
                case Canvas.KEY_NUM0:
                    dispatchKey(0);
                    return;
                case 122:
                case Canvas.KEY_NUM7:
                    dispatchKey(7);
                    return;
                case 120:
                case Canvas.KEY_NUM8:
                    dispatchKey(8);
                    return;
                case 99:
                case Canvas.KEY_NUM9:
                    dispatchKey(9);
                    return;
                case Canvas.KEY_STAR:
                    dispatchKey(Canvas.KEY_STAR);
                    return;
                case Canvas.KEY_POUND:
                    dispatchKey(Canvas.KEY_POUND);
                    return;
            }
            // Only keys that matched no case above reach this switch, which reuses the game action
            // looked up at the start of the branch.
            switch (gameAction) {
                case Canvas.UP:
                    dispatchAction(Canvas.UP);
                    return;
                case Canvas.DOWN:
                    dispatchAction(Canvas.DOWN);
                    return;
                case Canvas.LEFT:
                    dispatchAction(Canvas.LEFT);
                    return;
                case Canvas.RIGHT:
                    dispatchAction(Canvas.RIGHT);
                    return;
                case Canvas.FIRE:
                    dispatchAction(Canvas.FIRE);
                    return;
            }
            return;
        }
        // Off the BlackBerry branch only the stored code gives 127; codes 8 and 10 get no special
        // handling.
        if (lastKeyCode == keyCode) {
            dispatchKey(127);
            return;
        }
        // The keypad digit keys become digits 0 to 9. Star and pound are passed on as their own
        // codes.
        switch (keyCode) {
            case Canvas.KEY_NUM1:
                dispatchKey(1);
                return;
            case Canvas.KEY_NUM2:
                dispatchKey(2);
                return;
            case Canvas.KEY_NUM3:
                dispatchKey(3);
                return;
            case Canvas.KEY_NUM4:
                dispatchKey(4);
                return;
            case Canvas.KEY_NUM5:
                dispatchKey(5);
                return;
            case Canvas.KEY_NUM6:
                dispatchKey(6);
                return;
            case Canvas.KEY_NUM0:
                dispatchKey(0);
                return;
            case Canvas.KEY_NUM7:
                dispatchKey(7);
                return;
            case Canvas.KEY_NUM8:
                dispatchKey(8);
                return;
            case Canvas.KEY_NUM9:
                dispatchKey(9);
                return;
            case Canvas.KEY_STAR:
                dispatchKey(Canvas.KEY_STAR);
                return;
            case Canvas.KEY_POUND:
                dispatchKey(Canvas.KEY_POUND);
                return;
        }
        // A key that is not a digit, star or pound and maps to none of these five game actions is
        // ignored.
        switch (this.getGameAction(keyCode)) {
            case Canvas.UP:
                dispatchAction(Canvas.UP);
                return;
            case Canvas.DOWN:
                dispatchAction(Canvas.DOWN);
                return;
            case Canvas.LEFT:
                dispatchAction(Canvas.LEFT);
                return;
            case Canvas.RIGHT:
                dispatchAction(Canvas.RIGHT);
                return;
            case Canvas.FIRE:
                dispatchAction(Canvas.FIRE);
                return;
        }
    }

    /**
     * Drawing goes through graphics2, which is either the screen Graphics or the offscreen image's
     * Graphics. The screen clip is copied to the offscreen Graphics, so buffered drawing is
     * limited to the repaint area too.
     */
    public void paint(Graphics graphics) {
        boolean useBackBuffer = GameCanvas.useBackBuffer;
        Graphics graphics2 = graphics;
        if (useBackBuffer) {
            // Both images are created on the first buffered paint at the canvas size of that
            // moment and are kept for later paints.
            if (offscreenImage == null) {
                offscreenImage = Image.createImage(getWidth(), getHeight());
            }
            if (backingImage == null) {
                backingImage = Image.createImage(getWidth(), getHeight());
            }
            graphics2 = offscreenImage.getGraphics();
        }
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        if (useBackBuffer) {
            graphics2.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        if (currentView != null) {
            // A transparent view skips its background, leaving whatever the target already holds
            // from earlier paints.
            if ((!currentView.isTransparent())) {
                currentView.paintBackground(graphics2);
            }
        }
        // The offsets shift the whole scene. The view is then drawn with its own position as
        // origin and its bounds intersected into the clip.
        graphics2.translate(-offsetX, -offsetY);
        this.getWidth();
        this.getViewHeight();
        painted = true;
        if (currentView != null) {
            int x = currentView.getX();
            int y = currentView.getY();
            graphics2.clipRect(x, y, currentView.getWidth(), currentView.getHeight());
            graphics2.translate(x, y);
            // The dirty flag is cleared before painting, so a view marked dirty during
            // paintChildren stays dirty.
            currentView.setDirty(false);
            currentView.paintChildren(graphics2);
            graphics2.translate(-x, -y);
            graphics2.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        if (useBackBuffer) {
            try {
                // A failed copy is logged, not thrown.
                graphics.drawImage(offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                Graphics graphics3;
                (graphics3 = backingImage.getGraphics()).drawImage(offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            } catch (Throwable e) {
                Log.write(3, new StringBuffer("MFrame.paint - Cannot render screen or backing-store image: ").append(e).toString());
            }
        }
    }

    /**
     * A null view leaves the current one in place. Otherwise the previous view is deactivated, and
     * the new one is bound to this canvas, activated, placed at 0,0, given the full width and
     * height, and laid out.
     */
    public final void setCurrentView(CompositeView view) {
        if (view == null) {
            return;
        }
        if (currentView != null) {
            currentView.setActive(false);
        }
        currentView = view;
        view.setCanvas(this);
        view.setActive(true);
        view.setPosition(0, 0);
        view.setSize(getWidth(), getViewHeight());
        view.layout();
        // No repaint is requested before the first paint; the platform's first paint shows the
        // view.
        if (painted) {
            this.repaint();
        }
    }

    /**
     * The title is not passed on. The call only re-applies position, size and activation through
     * showNotify.
     */
    public void setTitle(String title) {
        this.showNotify();
    }

    /**
     * Resizes the current view to the canvas size at the moment it is shown, so a size change
     * while hidden is picked up. Unlike setCurrentView, it does not call layout.
     */
    public final void showNotify() {
        if (currentView != null) {
            int width = getWidth();
            int height = getViewHeight();
            currentView.setPosition(0, 0);
            currentView.setSize(width, height);
            currentView.setActive(true);
        }
    }
}
