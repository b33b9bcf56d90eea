package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A <code>ImageAnimation</code> is a <code>Widget</code> which draws
 * an animation including one or more image frames.
 * 
 */
public final class ImageAnimation extends Widget {
    
    private Image[] frames;
    private int     frameIndex;
    private RepaintThread animator;

    /**
     * Instantiates a new <code>ImageAnimation</code> object using the
     * specified image frames for the animation.
     * 
     * @param frames the image frames to animate
     * @param sampleRate the sampling time for the animation frames (not used)
     */
    public ImageAnimation(Image[] frames, int sampleRate) {
        this.animator   = new RepaintThread(this, null);
        this.frames     = frames;
        this.frameIndex = 0;
        
        // The widget is as tall as the tallest frame, so shorter frames leave blank space above
        // them.
        int height = 0;
        int frameHeight;
        for (int i = 0; i < frames.length; i++) {
            if ((frameHeight = frames[i].getHeight()) > height) {
                height = frameHeight;
            }
        }
        // The width is fixed at 20 and does not depend on the frames.
        setSize(20, height);
    }

    /**
     * Paints this <code>Widget</code> on the specified <code>Graphics</code>
     * object.
     * 
     * @param g the graphics device to draw into
     */
    public final void paint(Graphics g) {
        if (animator == null || !animator.isRunning()) {
            animator.start();
        }
        // The white fill clears the previous frame, which may be larger than the next one.
        g.setColor(0x00FFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Each paint shows the next frame and wraps to 0 after the last, so frames must hold at
        // least one image.
        g.drawImage(frames[frameIndex++], getWidth()/2, getHeight(),
                Graphics.BOTTOM|Graphics.HCENTER);
        if (frameIndex >= frames.length) {
            frameIndex = 0;
        }
    }
}
