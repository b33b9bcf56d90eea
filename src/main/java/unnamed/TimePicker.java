package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Cursor positions index the shown text "hh:mm AM". 0 and 1 are the hour digits, 3 and 4 the
 * minute digits, and 6 is AM/PM. Positions 2 and 5 are skipped by the cursor moves.
 */
public final class TimePicker extends Widget implements KeyEntryListener,
        GameActionListener {
	// Constants and members:
	private java.util.Calendar calendar = java.util.Calendar.getInstance();

	private int cursor = 0; // Selected character position
	private Vector listeners = new Vector();

	private int color = 0xFF00FFFF;
	private int flags = 0;

	// Construction and initialization:

	public TimePicker() {
		this.setDate(new java.util.Date());
	}

	public TimePicker(final java.util.Date d, final java.util.TimeZone tz) {
		this.calendar = java.util.Calendar.getInstance(tz);
		this.setDate(d);
	}

	public final void addListener(final TimePickerListener L) {
		this.listeners.addElement(L);
	}

	private void setDate(final java.util.Date d) {
		this.calendar.setTime(d);
		super.setBordered(false);
		super.setOpaque(false);
	}

	/**
	 * UP increments and DOWN decrements the field under the cursor; LEFT and RIGHT move the cursor.
	 * Other values do nothing.
	 */
	public final void onGameAction(final int action) {
		// Adjust the date parts:
		int tensHour;
		int onesHour;
		int tensMin;
		int onesMin;
		int ampm = 0; // 0 = am, 1 = pm.

		// Get date (note, this may be tied to a different timezone!):
		int hours = this.calendar.get(java.util.Calendar.HOUR_OF_DAY);
		int minutes = this.calendar.get(java.util.Calendar.MINUTE);

		// Convert to the 12-hour representation:
		switch (hours) {
			// Handle 12/24 conversion:
			case 0:
				// Fall-through: midnight becomes 12 and takes the AM branch. 13 to 23 subtract 12
				// and fall into PM, so 15 shows as 3 PM.
				hours = 12;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
				ampm = 0; // AM
				break;

			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
				hours -= 12;
			case 12:
				ampm = 1; // PM
				break;
		}

		// Get the rest of the time field representations:
		tensHour = hours / 10;
		onesHour = hours % 10;

		tensMin = minutes / 10;
		onesMin = minutes % 10;

		switch (action) {
			case Canvas.UP: // Increment the field under the cursor.
				// At position 6 both increment and decrement toggle AM/PM, through onKeyEntered's
				// position-6 branch.
				if (6 == this.cursor) {
					this.onKeyEntered(0); // Toggle AM/PM.
					return;
				} else {
					switch (this.cursor) {
						case 0: // Tens of hours
							// Tens toggles between 0 and 1. Going to 1 clamps ones above 2 to 0
							// (05 becomes 10). Going to 0 turns 10 into 01, because 00 is not a
							// 12-hour value.
							if (0 == tensHour) {
								if (onesHour > 2) {
									onesHour = 0;
								}
								tensHour++;
							} else {
								if (0 == onesHour) {
									onesHour = 1; // 0 not allowed in some cases
								}
								tensHour = 0;
							}
							this.setTimeFields(tensHour, onesHour, tensMin,
							        onesMin, ampm);
							break;

						case 1: // Ones of hours
							switch (tensHour) {
								case 0:
									// Ones cycles 01 to 09, then 10, 11 and 12, then back to 01.
									if (9 == onesHour) {
										onesHour = 0;
										this.setTimeFields(1, onesHour, tensMin,
										        onesMin, ampm);
									} else {
										onesHour++;
										this.setTimeFields(tensHour, onesHour,
										        tensMin, onesMin, ampm);
									}
									break;

								case 1:
									if (2 == onesHour) {
										onesHour = 1;
										tensHour = 0;
										this.setTimeFields(tensHour, onesHour,
										        tensMin, onesMin, ampm);
									} else {
										onesHour++;
										this.setTimeFields(tensHour, onesHour,
										        tensMin, onesMin, ampm);
									}
									break;
							}
							break;

						case 3: // Tens of minutes
							// Minutes wrap inside the hour: 59 becomes 00 without changing the
							// hour.
							if (5 == tensMin) {
								tensMin = 0;
								this.setTimeFields(tensHour, onesHour, tensMin,
								        onesMin, ampm);
							} else {
								tensMin++;
								this.setTimeFields(tensHour, onesHour, tensMin,
								        onesMin, ampm);
							}
							break;

						case 4: // Ones of minutes
							if (5 == tensMin && 9 == onesMin) {
								tensMin = 0;
								onesMin = 0;
								this.setTimeFields(tensHour, onesHour, tensMin,
								        onesMin, ampm);
							} else if (9 == onesMin) {
								onesMin = 0;
								tensMin++;
								this.setTimeFields(tensHour, onesHour, tensMin,
								        onesMin, ampm);
							} else {
								onesMin++;
								this.setTimeFields(tensHour, onesHour, tensMin,
								        onesMin, ampm);
							}
							break;
					}
					return;
				}

			case Canvas.LEFT: // Move the cursor left.
				// At the leftmost position focus passes to the previous widget and the cursor
				// stays at 0. Moving left skips the colon and the space.
				if (this.cursor == 0) {
					this.focusPrevious();
				}
				if (this.cursor > 0) {
					if (3 == this.cursor || 6 == this.cursor) {
						this.cursor--;
					}
					this.cursor--;
				}
				this.repaint();
				break;

			case Canvas.DOWN: // Decrement the field under the cursor.
				if (6 == this.cursor) {
					this.onKeyEntered(0); // Toggle AM/PM.
					return;
				} else {
					switch (this.cursor) {
						case 0: // Tens of hours
							if (0 == tensHour) {
								if (onesHour > 2) {
									onesHour = 0;
								}
								// Decrement mirrors increment: 05 becomes 10, and 1x becomes 01.
								tensHour = 1;
								this.setTimeFields(tensHour, onesHour, tensMin,
								        onesMin, ampm);
							} else {
								tensHour--;
								onesHour = 1;
								this.setTimeFields(tensHour, onesHour, tensMin,
								        onesMin, ampm);
							}
							break;

						case 1: // Ones of hours
							switch (tensHour) {
								case 0:
									// 01 goes to 12 and 10 goes to 09.
									if (1 == onesHour) {
										onesHour = 2;
										tensHour = 1;
										this.setTimeFields(tensHour, onesHour,
										        tensMin, onesMin, ampm);
									} else {
										onesHour--;
										this.setTimeFields(tensHour, onesHour,
										        tensMin, onesMin, ampm);
									}
									break;

								case 1:
									if (0 == onesHour) {
										onesHour = 9;
										tensHour = 0;
										this.setTimeFields(tensHour, onesHour,
										        tensMin, onesMin, ampm);
									} else {
										onesHour--;
										this.setTimeFields(tensHour, onesHour,
										        tensMin, onesMin, ampm);
									}
									break;
							}
							break;

						case 3: // Tens of minutes
							if (0 == tensMin) {
								tensMin = 5;
								this.setTimeFields(tensHour, onesHour, tensMin,
								        onesMin, ampm);
							} else {
								tensMin--;
								this.setTimeFields(tensHour, onesHour, tensMin,
								        onesMin, ampm);
							}
							break;

						case 4: // Ones of minutes
							// 00 wraps to 59; otherwise a borrow turns 40 into 39.
							if (0 == onesMin && 0 == tensMin) {
								tensMin = 5;
								onesMin = 9;
								this.setTimeFields(tensHour, onesHour, tensMin,
								        onesMin, ampm);
							} else if (0 == onesMin) {
								tensMin--;
								onesMin = 9;
								this.setTimeFields(tensHour, onesHour, tensMin,
								        onesMin, ampm);
							} else {
								onesMin--;
								this.setTimeFields(tensHour, onesHour, tensMin,
								        onesMin, ampm);
							}
							break;
					}
					return;
				}

			case Canvas.RIGHT: // Move the cursor right.
				// At position 6 focus moves on to the next widget and the cursor stays at 6.
				if (this.cursor == 6) {
					this.focusNext();
				}
				if (this.cursor < 6) {
					if (1 == this.cursor || 4 == this.cursor) {
						this.cursor++;
					}
					this.cursor++;
				}
				// If at the last selector, move focus to the next widget.
				this.repaint();
				break;
		}
	}

	// Widget interface:
	/**
	 * Returns the widget's height.
	 */
	public final int getHeight() {
		// Three pixels above and below the font, matching the y of 3 used in paint.
		return this.getFont().getHeight() + 6;
	}

	/**
	 * Gets the calendar's date.
	 */
	public final java.util.Date getDate() {
		return this.calendar.getTime();
	}

	public final java.util.Date getTime() {
		return getDate();
	}

	/**
	 * Widget-inherited width gets.
	 */
	public final int getWidth() {
		// Width follows the parent container; it is 0 when detached.
		return (this.getParent() == null) ? 0 : this.getParent().getWidth(); // Width of parent container.
	}

	/**
	 * Handles a key: 127 (backspace) moves the cursor left, digits set the
	 * field under the cursor.
	 */
	public final void onKeyEntered(int k) {
		// 127 acts as backspace. Digits 0 to 9 set the field under the cursor and advance only
		// when accepted. Other codes are ignored.
		if (127 == k) {
			this.onGameAction(Canvas.LEFT); // Backspace moves the cursor left.
			return;
		} // Accept command:
		else if (k >= 0 && k <= 9) {
			// Adjust the date parts:
			int tensHour;
			int onesHour;
			int tensMin;
			int onesMin;
			int ampm = 0; // 0 = am, 1 = pm.

			// Get date (note, this may be tied to a different timezone!):
			int hours = this.calendar.get(java.util.Calendar.HOUR_OF_DAY);
			int minutes = this.calendar.get(java.util.Calendar.MINUTE);

			// Convert to the 12-hour representation:
			switch (hours) {
				// Handle 12/24 conversion:
				case 0:
					hours = 12;
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
					ampm = 0; // AM
					break;

				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
					hours -= 12;
				case 12:
					ampm = 1; // PM
					break;
			}

			// Get the rest of the time field representations:
			tensHour = hours / 10;
			onesHour = hours % 10;

			tensMin = minutes / 10;
			onesMin = minutes % 10;

			// Update:
			switch (this.cursor) {
				case 0: // hours

					// Adjust hours:
					if (k < 2) // Zero and one are the only possible
					{ // values for tensHour.

						// We'll fix onesHour, if
						// needed, and adjust
						// tensHour.
						tensHour = k;
						// Typing 1 clamps 15 to 10; typing 0 turns 10 into 01.
						if (1 == k && onesHour > 2) {
							onesHour = 0;
						} else if (0 == k && 0 == onesHour) {
							onesHour = 1;
						}

						// Update the date:
						setTimeFields(tensHour, onesHour, tensMin, onesMin,
						        ampm);

						// Move cursor:
						this.onGameAction(Canvas.RIGHT);
					}
					break;

				case 1: // hours

					// Adjust second hour digit.
					switch (tensHour) {
						case 0:
							// With tens 0 the ones digit must be 1 to 9; with tens 1 it must be 0
							// to 2.
							if (k > 0) // No zeros here.
							{
								// Update hours and
								// move cursor:
								this.setTimeFields(tensHour, k, tensMin, onesMin,
								        ampm);
								this.onGameAction(Canvas.RIGHT);
							}
							break;

						case 1:
							if (k < 3) // Max is 12:00
							{
								// Update hours and
								// move cursor:
								this.setTimeFields(tensHour, k, tensMin, onesMin,
								        ampm);
								this.onGameAction(Canvas.RIGHT);
							}
							break;
					}
					break;

				case 3: // tens min

					// Adjust first minute digit.
					if (k < 6) // Max is 0-5. 6-9 not an option.
					{
						// Update minutes and move
						// cursor:
						this.setTimeFields(tensHour, onesHour, k, onesMin, ampm);
						this.onGameAction(Canvas.RIGHT);
					}
					break;

				case 4: // min

					// Update minutes and move
					// cursor:
					this.setTimeFields(tensHour, onesHour, tensMin, k, ampm);
					this.onGameAction(Canvas.RIGHT);
					break;

				// Any digit toggles AM/PM here, which is how onGameAction flips it using 0.
				case 6: // AMPM
					if (1 == ampm) {
						ampm = 0;
					} else {
						ampm = 1;
					}

					this.setTimeFields(tensHour, onesHour, tensMin, onesMin,
					        ampm);
					break;
			}
		}
	}

	/** Paints the widget to a graphics context. */
	public final void paint(final Graphics g) {
		super.paintBackground(g); // Paint background.

		int W;
		Font F;
		// Wide 'm' glyphs plus 3 px per character size the field, so its width does not change
		// with the digits shown.
		String proto = "mm:mm MM";
		char[] str;

		int spaceW;
		int fieldW;
		int sumW;
		int entryX;

		int H;

		W = this.getWidth();

		F = this.getFont();
		spaceW = F.charWidth('m') + 2; // Space between
		// prototype boxes.
		fieldW = F.stringWidth(proto) + (proto.length() * 3); // Width of the
		// whole field.

		H = F.getHeight() + 6; // Extra vertical space

		sumW = fieldW;
		entryX = (W - sumW) >> 1; // Center

		// Adjust the date parts:
		char tensHour;
		char onesHour;
		char tensMin;
		char onesMin;
		char[] ampm = { 'A', 'M' }; // 0 = am, 1 = pm.

		int hours = this.calendar.get(java.util.Calendar.HOUR_OF_DAY);
		int minutes = this.calendar.get(java.util.Calendar.MINUTE);

		switch (hours) {
			// Handle 12/24 conversion:
			case 0:
				hours = 12;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
				ampm[0] = 'A';
				ampm[1] = 'M'; // AM
				break;

			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
				hours -= 12;
			case 12:
				ampm[0] = 'P';
				ampm[1] = 'M'; // PM
				break;
		}

		tensHour = Integer.toString(hours / 10).charAt(0);
		onesHour = Integer.toString(hours % 10).charAt(0);

		tensMin = Integer.toString(minutes / 10).charAt(0);
		onesMin = Integer.toString(minutes % 10).charAt(0);

		// Paint highlights:
		g.setColor(this.color);

		// Time of day... digit fields:
		int timeX1;

		// The highlight advances one spaceW per position, the same step used to draw the
		// characters.
		timeX1 = (spaceW * this.cursor) + entryX;

		fieldW = spaceW;
		if (6 == this.cursor) {
			fieldW = (spaceW << 1); // The AM/PM field is two
			// characters wide.
		}

		if (this.isFocused()) {
			g.fillRect(timeX1, 0, fieldW, H - 1);
		}

		// Draw string:
		g.setFont(F);

		str = new char[] { tensHour, onesHour, ':', tensMin, onesMin, ' ',
		        ampm[0], ampm[1] };

		// Each character is drawn centred half a cell in. With spaceW 10 and entryX 20, character
		// 0 sits at 25 and the AM/PM characters at 85 and 95.
		int entryX2 = entryX + (spaceW >> 1);
		for (int i = 0; i < str.length; i++) {
			// Draw selection:
			if (i != this.cursor) // Not at ampm cursor:
			{
				int ampmSelected = ((6 == this.cursor) ? 1 : 0) & ((i > 6) ? 1 : 0);
			}

			// Draw string:
			g.setColor(0);

			g.drawChar(str[i], entryX2, 3, Graphics.TOP | Graphics.HCENTER);

			entryX2 += spaceW;
		}
	}

	/** Sets time fields (to a date). */
	private void setTimeFields(final int tensHour, final int onesHour,
	        final int tensMin, final int onesMin, final int ampm) {
		int fieldInt = this.calendar.get(java.util.Calendar.HOUR_OF_DAY);
		int fieldMinutes = this.calendar.get(java.util.Calendar.MINUTE);

		int hours;
		int minutes;

		hours = (tensHour * 10) + onesHour;
		switch (ampm) {
			case 0: // AM
				// 12 AM maps to hour 0. PM adds 12 except at 12 itself, so 03 PM is 15.
				if (12 == hours) {
					hours = 0; // Zero hours, 12 am, is
					// edge case by house rules.
				}
				break;

			case 1: // PM
				if (hours < 12) {
					hours += 12;
				}
				break;
		}

		minutes = (tensMin * 10) + onesMin;

		// Set the time:
		if ((hours != fieldInt) || (minutes != fieldMinutes)) {
			// hours stays within 0 to 23, so the calendar's date never rolls over.
			this.calendar.set(java.util.Calendar.HOUR_OF_DAY, hours);
			this.calendar.set(java.util.Calendar.MINUTE, minutes);
		} else {
			return; // Nothing changed
		}

		// Fire listeners:
		Enumeration e = this.listeners.elements();
		while (e.hasMoreElements()) {
			((TimePickerListener) e.nextElement()).valueChanged(this);
		}
		this.repaint();
	}

}
