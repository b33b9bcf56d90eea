package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public class ScreenContainer extends Widget implements KeyEntryListener, CommandHandler, GameActionListener {
    /**
     * Game actions and keys from GameScreen are dispatched to the listeners and the focused child.
     */
    public void onGameAction(final int action) {
        dispatchGameAction(action);
    }

    public void onKeyEntered(final int key) {
        synchronized (this) {
            dispatchKey(key);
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
              child.getHeight());
            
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

    // Children, focus, listeners and the dispatch of keys, game actions and commands.

    private Vector children = new Vector();

    private Vector focusables = new Vector();

    private LayoutItem focused = null;

    private Vector keyListeners = new Vector();

    private Vector commandListeners = new Vector();

    /** Adds a child at the given position; children paint in the order they were added. */
    public void addChild(final LayoutItem child, final int x, final int y) {
        child.setParent(this);
        child.setPosition(x, y);
        children.addElement(child);
    }

    public Enumeration getChildren() {
        return children.elements();
    }

    public int getChildCount() {
        return children.size();
    }

    /** Removes every child; the focus goes with them. */
    public void clear() {
        final Enumeration e = children.elements();
        while (e.hasMoreElements()) {
            ((LayoutItem) e.nextElement()).setParent(null);
        }
        children = new Vector();
        focusables = new Vector();
        focused = null;
    }

    /** Children keep the positions they were added at; layouts override this. */
    public void layout() {
    }

    /**
     * Adds the child to the widgets that take the focus in turn, or takes it out. The first one
     * attached gets the focus.
     */
    public void setChildAttached(final LayoutItem child, final boolean attached) {
        if (attached) {
            if (!focusables.contains(child)) {
                focusables.addElement(child);
            }
            if (focused == null) {
                setFocus(child);
            }
        } else {
            focusables.removeElement(child);
            if (focused == child) {
                focused = null;
                child.setFocused(false);
            }
        }
    }

    private void setFocus(final LayoutItem child) {
        if (focused == child) {
            return;
        }
        if (focused != null) {
            focused.setFocused(false);
        }
        focused = child;
        child.setFocused(true);
    }

    /** The focused child, or null. */
    public LayoutItem getFocused() {
        return focused;
    }

    final void moveFocus(final LayoutItem from, final int step) {
        final int i = focusables.indexOf(from) + step;
        if (i >= 0 && i < focusables.size()) {
            setFocus((LayoutItem) focusables.elementAt(i));
        }
    }

    /** True when no other child of the parent can take the focus from this one. */
    public boolean isFocusLocked() {
        final LayoutItem p = getParent();
        return !(p instanceof ScreenContainer) || ((ScreenContainer) p).focusables.size() <= 1;
    }

    public void addCommandListener(final CommandHandler handler) {
        commandListeners.addElement(handler);
    }

    /** Adds a listener for keys: a KeyHandler or a KeyEntryListener. */
    public void addKeyListener(final Object listener) {
        keyListeners.addElement(listener);
    }

    /** Keys go to the key listeners, then to the focused child. */
    protected void dispatchKey(final int key) {
        final Enumeration e = keyListeners.elements();
        while (e.hasMoreElements()) {
            deliverKey(e.nextElement(), key);
        }
        if (focused != null) {
            deliverKey(focused, key);
        }
    }

    /** Game actions go to the focused child. */
    protected void dispatchGameAction(final int action) {
        final Object child = focused;
        if (child instanceof ActionTarget) {
            ((ActionTarget) child).handleAction(action);
        } else if (child instanceof GameActionListener) {
            ((GameActionListener) child).onGameAction(action);
        }
    }

    protected void dispatchCommand(final Command command) {
        final Enumeration e = commandListeners.elements();
        while (e.hasMoreElements()) {
            ((CommandHandler) e.nextElement()).handleCommand(command);
        }
    }

    protected void onKey(final int key) {
        dispatchKey(key);
    }

    protected void onAction(final int action) {
        dispatchGameAction(action);
    }

    protected void onCommand(final Command command) {
        dispatchCommand(command);
    }

    public Enumeration children() {
        return getChildren();
    }

    private static void deliverKey(final Object target, final int key) {
        if (target instanceof KeyHandler) {
            ((KeyHandler) target).handleKey(key);
        } else if (target instanceof KeyEntryListener) {
            ((KeyEntryListener) target).onKeyEntered(key);
        }
    }
}
