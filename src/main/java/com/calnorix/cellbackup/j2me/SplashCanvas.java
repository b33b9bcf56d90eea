/*
 * Draws a splash screen: a white background, an about image at the top-left, an hourglass near the
 * centre and a loading caption. Both images are loaded by the constructor into static fields that
 * every instance shares.
 */
package com.calnorix.cellbackup.j2me;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {

    private static Image aboutImage = null;
    private static Image hourglassImage = null;

    public SplashCanvas() {

        try {
            System.out.println("zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz");
            hourglassImage = Image.createImage("/hgglass.png");
            aboutImage = Image.createImage("/about.png");
            System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
        } catch (Exception ex) {
            System.out.println("Couldnot create Image" + ex);
            ex.printStackTrace();
        }
    }

    public final void paint(Graphics g) {
        System.out.println("cccccccccccccccccccccccccccccccccc");
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        g.drawImage(aboutImage, 0, 0, g.TOP | g.LEFT);
        // The top-left corner sits 10 pixels up and left of centre, so a 240x320 canvas draws the
        // hourglass at (110, 150).
        g.drawImage(hourglassImage, this.getWidth() / 2 - 10, this.getHeight() / 2 - 10,
                g.TOP | g.LEFT);
        g.setColor(0);
        g.drawString("Loading......", 60, 40, g.TOP | g.HCENTER);

        // Asks for another paint, so the canvas keeps redrawing while it is shown.
        repaint();
    }

}
