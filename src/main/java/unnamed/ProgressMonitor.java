package unnamed;

import javax.microedition.lcdui.Graphics;

public class ProgressMonitor extends Widget
{

    public ProgressMonitor()
    {
        this(0, 0, null);
        setFocusable(true);
    }

    /**
     * The arguments are ignored. With a zero range, no bar is drawn until setRange.
     */
    private ProgressMonitor(int i, int j, String s)
    {
        textColor = 0;
        barColor = 0xffb0d0ff;
        max = 0;
        min = 0;
        value = 0;
        label = null;
        range = max - min;
        setFocusable(true);
        setBackgroundColor(0xffffd0b0);
    }

    public final void finish() {
        setProgress(max);
    }

    public final void increment() {
        setProgress(value + 1);
    }

    public final void paint(Graphics g) {
        super.paintBackground(g);
        int width = getWidth();
        int height = getHeight();
        // A border takes one pixel on each side.
        int innerWidth = hasBorder() ? width - 2 : width;
        int innerHeight = hasBorder() ? height - 2 : height;
        if(range > 0) {
            // Bar width scales with progress: min 0, max 50 and value 10 over 100 pixels draws 20.
            int barWidth = (value - min) * innerWidth / range;
            g.setColor(barColor);
            g.fillRect(hasBorder() ? 1 : 0, hasBorder() ? 1 : 0, barWidth, innerHeight);
        }
        if(label != null) {
            // The clip is saved so the label's clipping can be undone.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            g.setColor(textColor);
            g.setFont(getFont());
            g.clipRect(1, 0, innerWidth, innerHeight);
            g.translate(1, 1);
            g.drawString(label, 1, 1, Graphics.TOP | Graphics.LEFT);
            g.translate(-1, -1);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    public final void setRange(int low, int high, String text) {
        min = low;
        range = (max = high) - min;
        // A null label keeps the current one, and value resets to min.
        if(text != null) label = text;
        value = min;
        update();
    }

    public final void setTextColor(int color) {
        textColor = color;
    }

    /**
     * Values below min are ignored and values above max clamp to max. Otherwise progress never
     * moves backwards; only setRange resets it.
     */
    public final void setProgress(int progress) {
        if(progress < min) return;
        if(progress > max) {
            value = max;
        } else if(progress > value) {
            value = progress;
        }
        update();
    }

    public final void setLabel(String text) {
        label = text;
        update();
    }

    private String label;
    private int textColor;
    private int barColor;
    private int min;
    private int max;
    private int range;
    private int value;

    // Names the start-up task and the action processor use.

    public final void begin(int min, int max, String label) {
        setRange(min, max, label);
    }

    public final void configure(int min, int max, String label) {
        setRange(min, max, label);
    }

    public final void step() {
        increment();
    }

    public final void setValue(int value) {
        setProgress(value);
    }

    public final void setText(String text) {
        setLabel(text);
    }

    /** Fills the bar at the end of a stage. */
    public final void clear() {
        finish();
    }
}
