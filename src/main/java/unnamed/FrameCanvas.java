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

/**
 * A Canvas that hosts a panel and forwards keys and commands to it.
 *
 */
public class FrameCanvas extends Canvas implements UiConfig, CommandListener {
  /**
   * A released key matching this code is sent to the panel as 127, which text fields treat as
   * delete.
   */
  private static int clearKey = -8;
  static Font font = UiConfig.DEFAULT_FONT;
  /** Set to true to only do repaints via the back buffer */
  private static boolean useBuffer = true;
  private Vector commands;
  private Overlay overlay;
  private int offsetX;
  private int offsetY;
  private boolean visible;
  private boolean painted;
  private Panel panel;
  /** Panel before the existing on was set. Null if none. */
  private Panel previousPanel;
  private Image backBuffer;
  private Image frameBuffer;

  /** Get the default font */
  public static Font getDefaultFont() {
    return font;
  }

  /** Change which key code handles deletion. */
  public static void setClearKey(final int c) {
    clearKey = c;
  }

  /** Force only repaints using the back buffer (no incremental drawing) */
  public static void setBuffered(final boolean b) {
    useBuffer = b;
  }

  /** Construct a FrameCanvas */
  public FrameCanvas() {
    commands = new Vector();
    offsetX = offsetY = 0;
    visible = false;
    painted = false;
    panel = null;
    previousPanel = null;
    backBuffer = null;
    frameBuffer = null;
    overlay = null;
  }

  /* ----------------------------------------------------------------------- */
  /* ---------------------------- Abstractions ----------------------------- */
  /* ----------------------------------------------------------------------- */

  /** Screen height of the frame */
  final int getFrameHeight() {
    return getHeight();
  }

  /** Obtain screen height */
  public final int getHeight() {
    return super.getHeight();
  }

  /** Obtain screen width */
  public final int getWidth() {
    return super.getWidth();
  }

  /** Set the current panel and paint. */
  public final void setPanel(final Panel panel) {
    // A null panel is ignored and the current one stays.
    if (panel == null) {
      return;
    }

    // The old panel is deactivated before the new one is attached, sized and laid out.
    if (this.panel != null) {
      this.panel.setActive(false);
    }

    this.panel = panel;
    this.panel.setCanvas(this);
    this.panel.setActive(true);
    this.panel.setPosition(0, 0);
    this.panel.setSize(getWidth(), getHeight());
    this.panel.layout();

    // Repaints only after the first paint, since paint sets this flag.
    if (painted) {
      repaint();
    }
  }

  /* Subclasses may override. */
  public void commandAction(final Command command, final Displayable displayable) {
    // Optionally treat the Select command as a fire action
    final String logic = AppState.selectIsFire;
    // When selectIsFire is "yes", a command labelled Select (English or French) becomes FIRE
    // instead of reaching the panel.
    if (null != logic && logic.equals("yes") &&
        ("Select".equals(command.getLabel()) || "Sélection".equals(command.getLabel()))) {
      sendAction(Canvas.FIRE);
    }
    else {
      if (panel != null) {
        panel.handleCommand(command);
      }
    }
  }

  public final void addMenuCommand(final Command command) {
    commands.addElement(command);

    // Add the command to the Displayable
    super.addCommand(command);
    super.setCommandListener(this);
  }

  public final void clearMenuCommands() {
    final Enumeration elements = commands.elements();
    while (elements.hasMoreElements()) {
      super.removeCommand((Command) elements.nextElement());
    }

    commands = new Vector();
  }

  private void sendKey(final int value) {
    if (panel != null) {
      panel.handleKey(value);
    }
  }

  private void sendAction(final int action) {
    if (panel != null) {
      panel.handleAction(action);
    }
  }

  /** Override */
  protected void keyReleased(final int value) {
    // Keys are handled on release, and the clear key is checked first, so it wins over the digit
    // mapping.
    if (clearKey == value) {
      // the clear key is sent as 127
      sendKey(127);

      return;
    }

    // Digit characters become the ints 0-9 and '*' and '#' keep their character codes; other keys
    // go through game actions, and unmapped ones are ignored.
    switch (value) {
      case '0':
        sendKey(0);
        break;

      case '1':
        sendKey(1);
        break;

      case '2':
        sendKey(2);
        break;

      case '3':
        sendKey(3);
        break;

      case '4':
        sendKey(4);
        break;

      case '5':
        sendKey(5);
        break;

      case '6':
        sendKey(6);
        break;

      case '7':
        sendKey(7);
        break;

      case '8':
        sendKey(8);
        break;

      case '9':
        sendKey(9);
        break;

      case '*':
        sendKey('*');
        break;

      case '#':
        sendKey('#');
        break;

      default:
        switch (getGameAction(value)) {
          case Canvas.FIRE:
            sendAction(Canvas.FIRE);
            break;

          case Canvas.UP:
            sendAction(Canvas.UP);
            break;

          case Canvas.DOWN:
            sendAction(Canvas.DOWN);
            break;

          case Canvas.LEFT:
            sendAction(Canvas.LEFT);
            break;

          case Canvas.RIGHT:
            sendAction(Canvas.RIGHT);
            break;
        }
        break;
    }
  }

  /** Override */
  public void paint(Graphics actualScreen) {
    final Graphics g;

    // With buffering, the frame is drawn off-screen and copied whole to the screen; backBuffer
    // keeps a copy of the last frame.
    if (useBuffer) {
      if (frameBuffer == null) {
        frameBuffer = Image.createImage(getWidth(), getHeight());
      }

      if (backBuffer == null) {
        // Double buffering using back buffer for incremental drawing
        backBuffer = Image.createImage(getWidth(), getHeight());
      }

      g = frameBuffer.getGraphics();
    }
    else {
      g = actualScreen;
    }

    final int copyClipX = actualScreen.getClipX();
    final int copyClipY = actualScreen.getClipY();
    final int copyClipW = actualScreen.getClipWidth();
    final int copyClipH = actualScreen.getClipHeight();

    if (useBuffer) {
      // Limits off-screen drawing to the area the system asked to repaint.
      g.setClip(copyClipX, copyClipY, copyClipW, copyClipH);
    }

    if ((panel != null) && (!panel.isTransparent())) {
      panel.paintBackground(g);
    }

    // Drawing is shifted by the offsets; the panel then paints in its own coordinates, after which
    // the translation is undone and the clip restored.
    g.translate(-offsetX, -offsetY);

    {
      final int screenWidth = getWidth();
      final int screenHeight = super.getHeight();

      painted = true;

      // All rendering is done through the panel.
      if (panel != null) {
        final int pX = panel.getX();
        final int pY = panel.getY();

        g.clipRect(pX, pY, panel.getWidth(), panel.getHeight());
        g.translate(pX, pY);
        // Dirty is cleared before painting, so a change made during paint marks the panel dirty
        // again.
        panel.setDirty(false);
        panel.paint(g);
        g.translate(-pX, -pY);

        // Restore the clip
        g.setClip(copyClipX, copyClipY, copyClipW, copyClipH);
      }
    }

    if (useBuffer) {
      try {
        actualScreen.drawImage(frameBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

        // Update the back buffer
        final Graphics gBack = backBuffer.getGraphics();
        gBack.drawImage(frameBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
      }
      catch (Throwable th) {
        Log.log(3, "MFrame.paint - Cannot render screen or backing-store image: " + th);
      }
    }
  }

  /** Override */
  public final void showNotify() {
    // Refits the panel to the canvas size each time it becomes visible, since that size can
    // change.
    if (panel != null) {
      final int width = getWidth();
      final int height = getHeight();
      panel.setPosition(0, 0);
      panel.setSize(width, height);
      panel.setActive(true);
    }
  }

  /** Setting the title only resizes the current panel to the canvas. */
  public void setTitle(final String str) {
    showNotify();
  }
}
