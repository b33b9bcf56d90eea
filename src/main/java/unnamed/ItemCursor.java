package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Multi-line text, wrapped at word boundaries to the wrap width. Its height follows the text;
 * when it is given less, UP and DOWN scroll the lines while it has the focus, and move the focus
 * on at either end.
 */
public class ItemCursor extends Widget implements ActionTarget {
    private String text = "";
    private int wrapWidth = 0;
    private Vector lines = new Vector();
    private int topLine = 0;
    private int color = 0xFF888888;

    public ItemCursor() {
        super();
    }

    public void setText(final String text) {
        this.text = (text == null) ? "" : text;
        topLine = 0;
        wrap();
        repaint();
    }

    public String getText() {
        return text;
    }

    /** The width the text is wrapped to; 0 wraps to the widget's width. */
    public void setWidth(final int width) {
        wrapWidth = width;
        wrap();
    }

    /** The colour of the scroll mark shown while lines are out of view. */
    public void setColor(final int color) {
        this.color = color;
    }

    public void setFont(final Font font) {
        super.setFont(font);
        wrap();
    }

    /** A size with height 0 leaves the height to the text. */
    public void setSize(final int width, final int height) {
        super.setSize(width, height);
        if (height == 0) {
            wrap();
        } else {
            splitLines();
        }
    }

    /** The width the lines are wrapped to. */
    private int lineWidth() {
        final int w = getWidth();
        if (wrapWidth > 0 && (w <= 0 || wrapWidth < w)) {
            return wrapWidth;
        }
        return w;
    }

    /** Wraps the text again and makes the widget as tall as its lines. */
    private void wrap() {
        splitLines();
        final int w = (getWidth() > 0) ? getWidth() : wrapWidth;
        super.setSize(w, lines.size() * getFont().getHeight() + 4);
    }

    private void splitLines() {
        final Font f = getFont();
        final int max = lineWidth() - 4;
        lines = new Vector();
        int start = 0;
        final int len = text.length();
        while (start <= len) {
            int nl = text.indexOf('\n', start);
            if (nl < 0) {
                nl = len;
            }
            addParagraph(f, text.substring(start, nl), max);
            start = nl + 1;
        }
        if (topLine >= lines.size()) {
            topLine = 0;
        }
    }

    private void addParagraph(final Font f, final String para, final int max) {
        if (max <= 0 || f.stringWidth(para) <= max) {
            lines.addElement(para);
            return;
        }
        int lineStart = 0;
        int lastBreak = -1;
        int i = 0;
        while (i < para.length()) {
            if (para.charAt(i) == ' ') {
                lastBreak = i;
            }
            if (f.substringWidth(para, lineStart, i - lineStart + 1) > max) {
                if (lastBreak > lineStart) {
                    lines.addElement(para.substring(lineStart, lastBreak));
                    lineStart = lastBreak + 1;
                } else if (i > lineStart) {
                    // A word longer than the line is cut.
                    lines.addElement(para.substring(lineStart, i));
                    lineStart = i;
                } else {
                    lines.addElement(para.substring(lineStart, i + 1));
                    lineStart = i + 1;
                }
                lastBreak = -1;
                i = lineStart;
                continue;
            }
            i++;
        }
        lines.addElement(para.substring(lineStart));
    }

    private int visibleLines() {
        final int fh = getFont().getHeight();
        final int n = (getHeight() - 4) / fh;
        return (n < 1) ? 1 : n;
    }

    public void handleAction(final int action) {
        switch (action) {
            case Canvas.UP:
                if (topLine > 0) {
                    topLine--;
                    repaint();
                } else {
                    focusPrevious();
                }
                break;

            case Canvas.DOWN:
                if (topLine + visibleLines() < lines.size()) {
                    topLine++;
                    repaint();
                } else {
                    focusNext();
                }
                break;
        }
    }

    public void paint(final Graphics g) {
        paintBackground(g);
        final Font f = getFont();
        final int fh = f.getHeight();
        final int w = getWidth();
        g.setFont(f);
        g.setColor(getFontColor());
        int y = 2;
        final int last = Math.min(lines.size(), topLine + visibleLines());
        for (int i = topLine; i < last; i++) {
            final String line = (String) lines.elementAt(i);
            switch (getAlign()) {
                case 5:
                    g.drawString(line, w - 2, y, Graphics.TOP | Graphics.RIGHT);
                    break;
                case 8:
                    g.drawString(line, w >> 1, y, Graphics.TOP | Graphics.HCENTER);
                    break;
                default:
                    g.drawString(line, 2, y, Graphics.TOP | Graphics.LEFT);
                    break;
            }
            y += fh;
        }
        if (lines.size() > visibleLines()) {
            // Scroll mark at the right edge: its place shows the first line in view.
            final int track = getHeight() - 4;
            final int thumb = Math.max(4, track * visibleLines() / lines.size());
            final int top = 2 + (track - thumb) * topLine / Math.max(1, lines.size() - visibleLines());
            g.setColor(color);
            g.fillRect(w - 3, top, 2, thumb);
        }
    }
}
