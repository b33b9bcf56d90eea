package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the thumb of a vertical scroll bar.
 */
final class ScrollBarPainter {
    private ScrollBarPainter() {
    }

    /** Draws a thumb of the given length and width at (x, y), no longer than the track. */
    static void paint(final Graphics g, final int x, final int y, final int length, final int width,
            final int track) {
        final int len = (length > track) ? track : length;
        g.setColor(0x888888);
        g.fillRect(x, y, width, (len < 2) ? 2 : len);
    }
}
