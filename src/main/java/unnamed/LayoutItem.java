package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Root of the canvas widgets: bounds inside the parent container, background colour and image,
 * text colour and font, border, focus and the link up to the host canvas. Containers
 * (ScreenContainer) hold the children; a widget asks its parent to move the focus and to repaint.
 * Some members are also known under a second name, kept as one-line delegates.
 */
public abstract class LayoutItem implements UiConfig {
    private int x = 0;
    private int y = 0;
    private int width = 0;
    private int height = 0;

    private LayoutItem parent = null;
    private Canvas canvas = null;

    private int backgroundColor = 0xFFFFFFFF;
    private Image backgroundImage = null;
    private int backgroundAlign = 0;
    private int textColor = 0;
    private int borderColor = 0;
    private int focusBorderColor = 0;
    private Font font = DEFAULT_FONT;
    private int align = 2;

    private boolean bordered = false;
    private boolean opaque = true;
    private boolean backgroundEnabled = true;
    private boolean dirty = false;
    private boolean active = false;
    private boolean focusable = false;
    private boolean selectable = false;
    private boolean editable = false;

    // ------------------------------------------------------------------ geometry

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setLocation(int x, int y) {
        setPosition(x, y);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setBounds(int width, int height) {
        setSize(width, height);
    }

    /** The container this widget was added to, or null. */
    public LayoutItem getParent() {
        return parent;
    }

    final void setParent(LayoutItem parent) {
        this.parent = parent;
    }

    // ------------------------------------------------------------------ host canvas

    /** Links a top-level container to the canvas that shows it. */
    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public void setDisplay(GameScreen display) {
        setCanvas(display);
    }

    /** The canvas showing this widget's top-level container, or null. */
    public Canvas getCanvas() {
        return (parent != null) ? parent.getCanvas() : canvas;
    }

    public GameScreen getDisplay() {
        Canvas c = getCanvas();
        return (c instanceof GameScreen) ? (GameScreen) c : null;
    }

    private LayoutItem getRoot() {
        LayoutItem item = this;
        while (item.parent != null) {
            item = item.parent;
        }
        return item;
    }

    /** True while this widget belongs to the screen a shown canvas displays. */
    public boolean isShown() {
        Canvas c = getCanvas();
        if (c == null || !c.isShown()) {
            return false;
        }
        LayoutItem root = getRoot();
        return !(c instanceof GameScreen) || ((GameScreen) c).getCurrentScreen() == root;
    }

    /** Asks the canvas to repaint the given area of this widget. */
    public void repaint(int rx, int ry, int rw, int rh) {
        Canvas c = getCanvas();
        if (c == null) {
            return;
        }
        int ax = rx;
        int ay = ry;
        for (LayoutItem item = this; item != null; item = item.parent) {
            ax += item.x;
            ay += item.y;
        }
        c.repaint(ax, ay, rw, rh);
    }

    public void repaint() {
        repaint(0, 0, getWidth(), getHeight());
    }

    public void refresh() {
        repaint();
    }

    public void update() {
        repaint();
    }

    // ------------------------------------------------------------------ painting

    public void paint(Graphics g) {
        paintBackground(g);
    }

    /**
     * Fills the bounds with the background colour, draws the background image at its alignment
     * (0 top left, 1 top centre, 2 centre) and the border. A transparent widget, or one whose
     * background painting is switched off, paints nothing here.
     */
    public void paintBackground(Graphics g) {
        if (!opaque || !backgroundEnabled) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        g.setColor(backgroundColor);
        g.fillRect(0, 0, w, h);
        if (backgroundImage != null) {
            switch (backgroundAlign) {
                case 1:
                    g.drawImage(backgroundImage, w >> 1, 0, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 2:
                    g.drawImage(backgroundImage, w >> 1, h >> 1, Graphics.VCENTER | Graphics.HCENTER);
                    break;
                default:
                    g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    break;
            }
        }
        if (bordered) {
            g.setColor(active ? focusBorderColor : borderColor);
            g.drawRect(0, 0, w - 1, h - 1);
        }
    }

    public void setBackgroundColor(int argb) {
        backgroundColor = argb;
    }

    public void setBackground(int argb) {
        setBackgroundColor(argb);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundImage(Image image, int align) {
        backgroundImage = image;
        backgroundAlign = align;
    }

    public void setBackground(Image image, int align) {
        setBackgroundImage(image, align);
    }

    public void setImage(Image image, int align) {
        setBackgroundImage(image, align);
    }

    /** The border colours: without and with focus. */
    public void setColors(int border, int focusBorder) {
        borderColor = border;
        focusBorderColor = focusBorder;
    }

    /** Sets the text colour. */
    public void setFontColor(int color) {
        textColor = color;
    }

    public int getFontColor() {
        return textColor;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = (font != null) ? font : DEFAULT_FONT;
    }

    /** Text alignment: 2 left, 5 right, 8 centre. */
    public void setAlign(int align) {
        this.align = align;
    }

    public int getAlign() {
        return align;
    }

    /** A border takes one pixel on each side. */
    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public boolean isBordered() {
        return bordered;
    }

    public boolean hasBorder() {
        return isBordered();
    }

    public void setBorderVisible(boolean bordered) {
        setBordered(bordered);
    }

    /** An opaque widget paints its own background; otherwise its parent shows through. */
    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
    }

    public boolean isTransparent() {
        return !opaque;
    }

    /** Switches the background painting of paintBackground on and off. */
    public void setPaintEnabled(boolean enabled) {
        backgroundEnabled = enabled;
    }

    public boolean isBackgroundEnabled() {
        return backgroundEnabled;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    // ------------------------------------------------------------------ focus and state

    /** Marks the widget active (focused, or the current screen) and repaints it. */
    public void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
            repaint();
        }
    }

    public void setEnabled(boolean active) {
        setActive(active);
    }

    public void setFocused(boolean focused) {
        setActive(focused);
    }

    public boolean isFocused() {
        return active;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public boolean isFocusable() {
        return focusable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    /** Hands the focus to the next focusable widget of the parent container. */
    public void focusNext() {
        if (parent != null) {
            parent.moveFocus(this, 1);
        }
    }

    public void focusPrevious() {
        if (parent != null) {
            parent.moveFocus(this, -1);
        }
    }

    /** Containers move the focus from the given child by step; a leaf has nothing to move. */
    void moveFocus(LayoutItem from, int step) {
    }
}
