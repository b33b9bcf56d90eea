/*
 * A Canvas that hosts one ScreenContainer at a time. It turns key releases and commands into digit
 * keys or game actions for that screen, and paints it through an offscreen frame image.
 * setCurrentScreen disables the old screen, then sizes and lays out the new one to fill the
 * canvas; showNotify fits it again. paint draws the screen's background and the screen, clipped
 * and translated to its bounds, into the frame image. That image is then copied to the display and
 * into a second back-buffer image.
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

public class GameScreen extends Canvas implements ThemeSource, CommandListener {
    /**
     * Key code read as back; setBackKeyCode and setConfiguredBackKeyCode replace it.
     */
    private static int backKeyCode = -8;

    private static Font font = ThemeSource.font;

    private static boolean doubleBuffered = true;

    /**
     * Commands added through registerCommand, kept so clearCommands can remove each one from the
     * canvas.
     */
    private Vector commands = new Vector();

    private ColoredPanel screenHelper = null;

    private int offsetX = 0;

    private int offsetY = 0;

    private boolean dirty = false;

    private boolean painted = false;

    private ScreenContainer currentScreen = null;

    private ScreenContainer pendingScreen = null;

    private Image backBuffer = null;

    private Image frameBuffer = null;

    public static Font getFont() {
        return font;
    }

    public GameScreen() {
        super();
    }

    public static void setBackKeyCode(final int keyCode) {
        backKeyCode = keyCode;
    }

    // Double buffering always stays enabled, whatever is passed in.
    public static void setDoubleBuffered(final boolean enabled) {
        doubleBuffered = (enabled == false) ? true : true;
    }

    public final void registerCommand(final Command command) {
        commands.addElement(command);
        this.addCommand(command);
        // Set on every registration, so commandAction receives each registered command.
        this.setCommandListener(this);
    }

    public final void clearCommands() {
        final Enumeration elements = commands.elements();

        while (elements.hasMoreElements()) {
            this.removeCommand((Command) elements.nextElement());
        }

        commands = new Vector();
    }

    public void commandAction(final Command command, final Displayable displayable) {
        // With the flag set to "yes", a "Select" command is handled as the fire key.
        String value;
        // value holds the flag first, then the command's label; two labels count as the select
        // command. Every other command goes to the current screen's handleCommand.
        if ((value = AppData.fixCenterKeyIssue) != null &&
                value.equals("yes") &&
                ((value = command.getLabel()) != null &&
                value.equals("Select") || value.equals("S\u00e9lection")))
            forwardAction(Canvas.FIRE);
        else if (currentScreen != null)
            currentScreen.handleCommand(command);
    }

    /**
     * Input is dropped while no screen is set.
     */
    private void forwardKey(final int key) {
        if (currentScreen != null) {
            currentScreen.onKeyEntered(key);
        }
    }

    private void forwardAction(final int action) {
        if (currentScreen != null) {
            currentScreen.onGameAction(action);
        }
    }

    final int currentHeight() {
        return this.getHeight();
    }

    public final int getHeight() {
        return super.getHeight();
    }

    public final int getWidth() {
        return super.getWidth();
    }

    protected void keyReleased(final int keyCode) {
        // The back key is forwarded as 127, digit keys as their digit value.
        if (backKeyCode == keyCode) {
            // 127 is the code MultiTapTextBox reads as delete.
            forwardKey(127);
        } else {
            final int gameAction;

            switch (keyCode) {
            case Canvas.KEY_NUM0:
                forwardKey(0);
                break;

            case Canvas.KEY_NUM1:
                forwardKey(1);
                break;

            case Canvas.KEY_NUM2:
                forwardKey(2);
                break;

            case Canvas.KEY_NUM3:
                forwardKey(3);
                break;

            case Canvas.KEY_NUM4:
                forwardKey(4);
                break;

            case Canvas.KEY_NUM5:
                forwardKey(5);
                break;

            case Canvas.KEY_NUM6:
                forwardKey(6);
                break;

            case Canvas.KEY_NUM7:
                forwardKey(7);
                break;

            case Canvas.KEY_NUM8:
                forwardKey(8);
                break;

            case Canvas.KEY_NUM9:
                forwardKey(9);
                break;

            case Canvas.KEY_POUND:
                // Pound and star are forwarded as their own key codes, not as digits;
                // MultiTapTextBox compares against Canvas.KEY_STAR.
                forwardKey(Canvas.KEY_POUND);
                break;

            case Canvas.KEY_STAR:
                forwardKey(Canvas.KEY_STAR);
                break;

            default:
                // Only the five directional and fire actions are forwarded; any other action, or 0
                // for an unmapped key, is dropped.
                switch (gameAction = this.getGameAction(keyCode)) {
                case Canvas.UP:
                    forwardAction(Canvas.UP);
                    break;

                case Canvas.DOWN:
                    forwardAction(Canvas.DOWN);
                    break;

                case Canvas.LEFT:
                    forwardAction(Canvas.LEFT);
                    break;

                case Canvas.RIGHT:
                    forwardAction(Canvas.RIGHT);
                    break;

                case Canvas.FIRE:
                    forwardAction(Canvas.FIRE);
                    break;
                }

                break;
            }
        }
    }

    public void paint(final Graphics graphics) {
        Graphics target = graphics;
        int clipX;
        int clipY;
        int clipWidth;
        int clipHeight;
        int width;
        int height;

        if (doubleBuffered) {
            // Both images are created once, at the canvas size of the first paint, and reused
            // after that.
            if (frameBuffer == null) {
                frameBuffer = Image.createImage(this.getWidth(),
                        this.getHeight());
            }

            if (backBuffer == null) {
                backBuffer = Image.createImage(this.getWidth(),
                        this.getHeight());
            }

            target = frameBuffer.getGraphics();
        }

        clipX = graphics.getClipX();
        clipY = graphics.getClipY();
        clipWidth = graphics.getClipWidth();
        clipHeight = graphics.getClipHeight();

        if (doubleBuffered) {
            // The frame image's Graphics starts unclipped, so the display's repaint clip is copied
            // onto it.
            target.setClip(clipX, clipY, clipWidth, clipHeight);
        }

        // A transparent screen gets no background
        if ((currentScreen != null) && !currentScreen.isTransparent()) {
            currentScreen.paintBackground(target);
        }

        target.translate(-offsetX, -offsetY);

        width = this.getWidth();
        height = this.getHeight();
        // Lets setCurrentScreen know a repaint is worthwhile.
        painted = true;

        // Paint the current active screen
        if (currentScreen != null) {
            final int x = currentScreen.getX();
            final int y = currentScreen.getY();

            // clipRect intersects with the repaint clip, so the screen draws only inside its own
            // bounds; the translate lets it paint from its own origin.
            target.clipRect(x, y, currentScreen.getWidth(),
                    currentScreen.getHeight());
            target.translate(x, y);
            currentScreen.setBordered(false);
            currentScreen.paint(target);
            target.translate(-x, -y);
            // Restores the full clip after the translation has been undone.
            target.setClip(clipX, clipY, clipWidth, clipHeight);
        }

        if (doubleBuffered) {
            try {
                // A failure in either copy is logged at level 3 and not rethrown.
                graphics.drawImage(frameBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);

                final Graphics backGraphics = backBuffer.getGraphics();
                backGraphics.drawImage(frameBuffer, 0, 0,
                        Graphics.LEFT | Graphics.TOP);
            } catch (final Throwable e) {
                Logger.log(3,
                        "MFrame.paint - Cannot render screen or backing-store image: " +
                        e);
            }
        }
    }

    public final void setCurrentScreen(final ScreenContainer screen) {
        // A null screen is ignored and the current one stays.
        if (screen == null) {
            return;
        }

        if (currentScreen != null) {
            // The old screen is disabled before being replaced, so it stops taking input.
            currentScreen.setEnabled(false);
        }

        currentScreen = screen;
        screen.setDisplay(this);
        screen.setEnabled(true);
        screen.setPosition(0, 0);
        // The size is set before layout, so layout works with the canvas dimensions.
        screen.setSize(this.getWidth(), this.getHeight());
        screen.layout();

        // If this canvas has been painted - only then repaint
        if (painted) {
            this.repaint();
        }
    }

    public void setTitle(final String title) {
        // The title is ignored; only the current screen's position, size and enabled state are
        // reapplied.
        this.showNotify();
    }

    public final void showNotify() {
        if (currentScreen != null) {
            int width = this.getWidth();
            int height = this.getHeight();

            // Fits the screen to the current canvas size whenever the canvas is shown; unlike
            // setCurrentScreen, this does not call layout.
            currentScreen.setPosition(0, 0);
            currentScreen.setSize(width, height);
            currentScreen.setEnabled(true);
        }
    }

    /** The screen shown, or null. */
    public final ScreenContainer getCurrentScreen() {
        return currentScreen;
    }

    /**
     * Takes the configured backspace key code as the back key; Integer.MIN_VALUE, the value of an
     * unset code, keeps the current one.
     */
    public static void setConfiguredBackKeyCode(final int keyCode) {
        if (keyCode != Integer.MIN_VALUE) {
            setBackKeyCode(keyCode);
        }
    }

    public static void setFullScreen(final boolean enabled) {
        setDoubleBuffered(enabled);
    }
}
