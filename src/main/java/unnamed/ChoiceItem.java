/*
 * Paints a list item with a selection glyph. On first paint it loads four images that all
 * instances share. It paints the inherited text shifted right by a square as wide as the item is
 * high, and redraws any border around the whole item. It then draws a check box glyph for choice
 * type 1 or a radio glyph otherwise, filled when checked. The GroupItem and ObjectItem methods are
 * aliases over the same flag, type and container.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChoiceItem extends ListItem implements GroupItem, ObjectItem {
    /**
     * Stored by setItemList; getGroup casts it to GroupData, so it must hold a GroupData for
     * getGroup to work.
     */
    private ItemList    container = null;
    private boolean         checked     = false;
    private int	        choiceType  = 0;

    private static Image    radioOnImage;
    private static Image    radioOffImage;
    private static Image    checkOnImage;
    private static Image    checkOffImage;

    public ChoiceItem(String label) {
	super(label);
    }

    public final ItemList getItemList() {
        return container;
    }

    public final boolean isChecked() {
        return this.checked;
    }

    public String toString() {
        return getText();
    }

    public final void paint(Graphics g) {

	// Load the graphics
	try {
	    // All four loads share one try, so one failure skips the loads after it; images still null
	    // are tried again on the next paint.
	    if (radioOnImage == null) {
		radioOnImage  = Image.createImage("/mg_images/radio-yes.png");
	    }

	    if (radioOffImage == null) {
		radioOffImage = Image.createImage("/mg_images/radio-no.png");
	    }

	    if (checkOnImage == null) {
		checkOnImage  = Image.createImage("/mg_images/checkbox-yes.png");
	    }

	    if (checkOffImage == null) {
		checkOffImage = Image.createImage("/mg_images/checkbox-no.png");
	    }
	} catch (Exception e) {
	    Logger.log(3,
		       "couldn't load choice group images: " + e);
	}
	
	int controlWidth  = getWidth();
	int controlHeight = getHeight();
	
	// First check if we have a border and erase it.
	boolean hadBorder = isBordered();
	// The border is turned off so the inherited paint, run on the shifted and narrowed area, does
	// not draw it there; it is drawn once around the full item below.
	if (hadBorder) {
	    setBordered(false);
	}
	
	// For a 120 by 20 item the text is painted from x 20 with width 100, which leaves a 20 by 20
	// square for the glyph; the size is set back straight after.
	int dx = controlHeight;
	g.translate(dx, 0);
	setSize(controlWidth - dx, controlHeight);
	super.paint(g);
	setSize(controlWidth, controlHeight);
	g.translate(-dx, 0);
	
	// Draw the border.
	if (hadBorder) {
	    g.setColor(0x00000000);
	    g.drawRect(0, 0, controlWidth - 1, controlHeight - 1);
	    setBordered(true);
	}

	// Centres a 10 pixel glyph in the square, e.g. height 20 gives 5 on both axes.
	int border = (controlHeight - 10) >> 1;
	Image i = null;
	// Choice type 1 uses checkbox images, any other type radio images
	if (checked) {
	    i = choiceType == 1 ? checkOnImage : radioOnImage;
	} else {
	    i = choiceType == 1 ? checkOffImage : radioOffImage;
	}
	
	if (i != null) {
	    g.drawImage(i, border, border, Graphics.TOP | Graphics.LEFT);
	}
    }

    public final void setItemList(ItemList container) {
        this.container = container;
    }

    public final void setActive(boolean checked) {
	boolean oldChecked = this.checked;
	this.checked = checked;

	// Repaints only when the flag actually changes.
	if (oldChecked ^ checked) {
	    repaint();
	}
    }

    public final void setChoiceType(int choiceType) {
        this.choiceType = choiceType;
    }

    // The GroupItem and ObjectItem members, and the value the choice carries.

    private Object value = null;

    public final boolean isSelected() {
        return isChecked();
    }

    public final void setSelected(boolean checked) {
        setActive(checked);
    }

    /** 1 shows a check box, any other mode a radio button. */
    public final void setSelectionMode(int mode) {
        setChoiceType(mode);
    }

    public final void setGroup(GroupData group) {
        setItemList(group);
    }

    public final GroupData getGroup() {
        return (GroupData) getItemList();
    }

    public final String getLabel() {
        return getText();
    }

    /** The value the choice stands for, such as a file type or log level id. */
    public final void setValue(Object value) {
        this.value = value;
    }

    public final Object getValue() {
        return value;
    }

    public final Object getData() {
        return value;
    }
}
