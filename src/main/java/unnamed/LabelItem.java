package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Size comes from the text and icon, and is set at construction and on every setText.
 */
public class LabelItem extends Widget implements ThemeSource {
	private boolean selected = false;
	// Properties:
	private Image icon;
	private int iconPosition = 2;
	private String text;
	private int alignment = 2;
	private int foreground = 0xFFFFFFFF;
	private int padding = 0;
	private int highlightColor = 0x0000FF;
	private int selectedColor = 0xFFFFFFFF;
	private int backgroundColor2 = 0xFFF0F0F0;

	private int borderColor = 0xFF888888;

	private boolean hidden = false;
	private boolean bold = false;
	private boolean bottomBordered = false;
	private boolean enabled = true;
	private boolean highlighted = false;

	// Construction and initialization:
	/**
	 * Creates a label item.
	 * @param text the item's text
	 */
	public LabelItem(final String text) {
		// Construct the label:
		this.text = text;
		this.icon = null;

		this.setSize();
	}

	/**
	 * Creates a labelitem.
	 * @param text the item's text
	 * @param icon the item's image.
	 */
	public LabelItem(final String text, final Image icon) {
		// Construct the label:
		this.text = text;
		this.icon = icon;

		this.setSize();
	}

	public final void setText(final String text) {
		this.text = text;
		this.setSize();
		this.repaint();
	}

	public final String getText() {
		return this.text;
	}

	/**
	 * Width is 4 plus the text width, plus icon width and 2 when there is an icon. Height is the
	 * taller of font and icon, plus 4. A 40 px text with a 16x16 icon and a 12 px font gives
	 * 62x20.
	 */
	private void setSize() {
		this.setBackgroundColor(this.foreground);
		this.setFontColor(0);

		int W = 0;
		int H = 0;

		if (null != this.icon) {
			W = this.icon.getWidth();
			H = this.icon.getHeight();
		}

		// Get the width of this label:
		Font F = this.getFont();
		W = 4 + F.stringWidth(this.text) + ((null == this.icon) ? 0 : W + 2); // +2
		// padding
		// Get the height of this label:
		int FH = F.getHeight();
		H = ((FH > H) ? FH : H) + 4;

		// Set the size:
		super.setSize(W, H);
	}

	public final boolean isItemEnabled() {
		return this.enabled;
	}

	public void paint(final Graphics g) {
		super.paintBackground(g);

		// Background, highlight and border use the clip rectangle. Text and icon use fixed widget
		// coordinates.
		int W = g.getClipWidth();
		int H = g.getClipHeight();

		int textX = 0;
		int textY = 2;
		int iconX = 0;
		int iconY = textY;

		int X = g.getClipX();
		int Y = g.getClipY();

		Font F = this.getFont();

		// Draw background:
		if (this.highlighted) {
			// Draw highlight:
			g.setColor(this.highlightColor);
			g.fillRect(X, Y, W, H);

			// Set colors:
			this.setFontColor(this.selectedColor);
		} else {
			this.setFontColor(0);
			this.setBackgroundColor(this.foreground);
		}

		// Text anchor:
		int anchor = Graphics.TOP | Graphics.LEFT;
		if (null == this.icon) {
			// Without an icon, alignment 5 right-aligns 4 px from the edge and 8 centres. Any
			// other value left-aligns at x 4.
			switch (this.alignment) {
				case 5:
					textX = this.getWidth() - 4;
					anchor = Graphics.TOP | Graphics.RIGHT;
					break;
				case 8:
					textX = this.getWidth() >> 1;
					anchor = Graphics.HCENTER | Graphics.TOP;
					break;
				// Left defaults.

				default:
					textX += 4; // Normally.
					break;
			}
		} else {
			// Draw icon:
			int W2 = this.icon.getWidth();
			int iconAnchor;
			// Set alignment:
			switch (this.iconPosition) {
				// iconPosition 5 puts the icon 2 px from the right, with text at x 4. Otherwise
				// the icon sits at x 2 and the text 4 px after it.
				case 5:
					iconAnchor = Graphics.TOP | Graphics.RIGHT;
					iconX = this.getWidth() - 2;
					textX += 4;
					break;

				// Left case is default:
				default:
					iconX += 2;
					iconAnchor = Graphics.TOP | Graphics.LEFT;
					textX = iconX + 4 + W2;
					break;
			}

			// Draw icon:
			g.drawImage(this.icon, iconX, iconY, iconAnchor);
		}

		// Draw the bottom border:
		if (this.bottomBordered) {
			g.setColor(this.borderColor);
			// The border covers the bottom 2 px of the clip area.
			g.fillRect(0, Y + H - 2, W - 2, 2);
		}

		// Draw the string:
		g.setColor(this.getFontColor());
		g.setFont(F);
		g.drawString(this.text, textX, textY, anchor);
	}

	public final void disable(final boolean disabled) {
		this.enabled = !disabled;
	}

	public final void setHighlighted(final boolean on) {
		// Nothing is repainted here; the change shows on the next paint.
		this.highlighted = on;
	}

	/**
	 * Set the size of this item.
	 * @param width The desired width value.
	 * @param height The desired height value.
	 */
	public final void setSize(final int width, final int height) {
		// Set the super's size:
		super.setSize(width, height);
	}

	public final void setHighlightColor(final int color) {
		// The value becomes the highlight fill colour on the next highlighted paint.
		this.highlightColor = color;
	}

	/** Text alignment when there is no icon: 5 right, 8 centre, otherwise left. */
	public final void setAlign(final int alignment) {
		this.alignment = alignment;
	}
}
