/*
 * Paints a selector's current text centered between a minus and a plus inside a 17-pixel inset on
 * each side, with a highlight box behind the text while selected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StepperItem extends SelectorBase {

    public StepperItem(String items[])
    {
        super(items);
    }

    public final void paint(Graphics g)
    {
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int width;
        // Painting is limited to the smaller of the clip and the item in each direction.
        if(clipWidth < getWidth())
            width = clipWidth;
        else
            width = getWidth();
        int height;
        if(clipHeight < getHeight())
            height = clipHeight;
        else
            height = getHeight();
        g.setFont(getFont());
        g.setColor(0);
        // Example: width 134 gives innerWidth 100 and center 50; a text 30 wide spans 35 to 65,
        // the highlight fills that span, and the minus and plus are centered at 25 and 75.
        int innerWidth = width - 34;
        setBackgroundColor(0xffffff);
        g.translate(17, 0);
        g.setClip(0, 0, innerWidth, clipHeight);
        String s = getText();
        int textWidth = g.getFont().charsWidth(s.toCharArray(), 0, s.length());
        g.setColor(0xff00ffff);
        if(isSelected())
            g.fillRect((innerWidth >> 1) - textWidth / 2, height >> 2, textWidth, g.getFont().getHeight());
        g.setColor(0);
        // The minus and plus sit 10 pixels outside the text's edges.
        g.drawChar('-', (innerWidth >> 1) - textWidth / 2 - 10, height >> 2, Graphics.TOP | Graphics.HCENTER);
        g.drawChar('+', (innerWidth >> 1) - textWidth / 2 + textWidth + 10, height >> 2, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0);
        g.drawString(s, innerWidth >> 1, height >> 2, Graphics.TOP | Graphics.HCENTER);
        // Undoes the translate and sets the clip back to the caller's clip size.
        g.translate(-17, 0);
        g.setClip(0, 0, clipWidth, clipHeight);
    }
}
