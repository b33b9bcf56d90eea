/*
 * Draws a spinner choice field as its current value centred between a '-' on the left and a '+' on
 * the right, with a highlight behind the value while focused. Choice handling is inherited from
 * ChoiceField; this class adds only the painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpinnerField
    extends ChoiceField
{

    /**
     * Creates a simple spinner item to select integers.
     * 
     * @param items
     *            items to be selected
     */
    public SpinnerField(final String[] items)
    {
        super(items);
    }

    /**
     * This is a very hard-coded implementation of the spinner-field widget.
     * 
     * @param g
     *            the graphics context to paint on
     */
    public final void paint(final Graphics g)
    {
        final int clipWidth = g.getClipWidth();
        final int clipHeight = g.getClipHeight();

        int currentWidth = clipWidth;
        int currentHeight = clipHeight;

        // The drawing area is the smaller of the clip and the widget size, so a clip larger than
        // the widget does not spread the layout.
        if (currentWidth >= getWidth())
        {
            currentWidth = getWidth();
        }

        if (currentHeight >= getHeight())
        {
            currentHeight = getHeight();
        }

        g.setFont(getFont());
        g.setColor(0x00000000);

        // A 17 pixel margin is kept on each side; for example, a width of 120 gives a cell 86 wide
        // whose centre is at 43.
        final int cellWidth = currentWidth - 34;
        setBackgroundColor(0x00ffffff);
        g.translate(17, 0);

        g.setClip(0, 0, cellWidth, clipHeight);

        final String value = getValue();
        final int valueLength = value.length();
        final int valueWidth = g.getFont().charsWidth(value.toCharArray(), 0, valueLength);
        g.setColor(0xff00ffff);
        
        if (isFocused())
        {
        	g.fillRect((cellWidth >> 1) - valueWidth / 2, currentHeight >> 2, valueWidth, g.getFont().getHeight());
        }
        
        g.setColor(0x00000000);
        // The signs sit 10 pixels outside the value's edges; with centre 43 and a value 20 wide,
        // the value spans 33 to 53, '-' is at 23 and '+' at 63.
        g.drawChar('-', (cellWidth >> 1) - valueWidth / 2 - 10, currentHeight >> 2,
                Graphics.TOP | Graphics.HCENTER);

        g.drawChar('+', (cellWidth >> 1) - valueWidth / 2 + valueWidth + 10, currentHeight >> 2,
                Graphics.TOP | Graphics.HCENTER);

        g.setColor(0);
        g.drawString(value, (cellWidth >> 1), currentHeight >> 2,
                Graphics.TOP | Graphics.HCENTER);

        // The translation and clip are restored so that painting after this method is not shifted
        // or cut.
        g.translate(-17, 0);
        g.setClip(0, 0, clipWidth, clipHeight);

    }

}
