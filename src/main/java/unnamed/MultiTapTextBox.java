/*
 * Edits a text buffer from forwarded keys: digit values, '*' and 127. In numeric mode it appends
 * digits; otherwise a key cycles through its letters when tapped again within a second. After
 * every key, each registered TextListener gets the whole text, so a listener such as
 * LoggerUrlSetter follows the field as it is typed. paint draws the text, or one '*' per character
 * when masked, plus a caret bar while focused. UP and DOWN move the focus instead of editing.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Text box with multi-tap entry; input mode 0 is numeric, 1 is alphanumeric.
public final class MultiTapTextBox extends Widget implements KeyEntryListener, GameActionListener {

    /**
     * Position of the last character within its key's letter cycle.
     */
    private byte tapIndex = 0;

    private StringBuffer text = new StringBuffer();

    private int inputMode;

    private boolean uppercase = false;

    /**
     * The previous key; a quick repeat of it cycles the last character instead of adding one.
     */
    private int lastKey = 0;

    private Vector listeners = new Vector();

    /**
     * Time of the previous key, compared against the 1000 ms repeat window.
     */
    private long lastKeyTime = 0;

    private int maxLength;

    private boolean masked = false;

    /**
     * The argument is not used: the box gets a limit of 30 and alphanumeric mode.
     */
    public MultiTapTextBox(final int maxLenP) {
        super();

        maxLength = 30;
        inputMode = 1;
        this.initSize();
    }

    /**
     * option is not used; this constructor always selects numeric mode.
     */
    public MultiTapTextBox(final int maxLen, final int option) {
        super();

        maxLength = maxLen;
        inputMode = 0;
        this.initSize();
    }

    public final void addListener(final TextListener listener) {
        // Locks on this, as the notify loop does, so the listener list is not changed
        // mid-notification.
        synchronized (this) {
            listeners.addElement(listener);
        }
    }

    private void initSize() {
        Font font = this.getFont();
        int textWidth;

        // Check whether we need to calculate our size by text or by predefined
        // length
        if (text.length() == 0) {
            // With no text yet, the width is that of maxLength 'm' characters; 30 gives thirty.
            char[] sample = new char[maxLength];

            for (int index = 0; index < sample.length; index++) {
                sample[index] = 'm';
            }

            textWidth = font.charsWidth(sample, 0, sample.length);
        } else {
            textWidth = font.stringWidth(text.toString());
        }

        // 4 extra pixels hold the 2-pixel inset that paint uses on each side.
        this.setSize(textWidth + 4,
          font.getHeight() + 4);
    }

    public final void onGameAction(final int action) {
        switch (action) {
        case Canvas.UP:
            this.focusPrevious();
            break;

        case Canvas.DOWN:
            this.focusNext();
            break;
        }
    }

    // 127 deletes the last character; other keys arrive as digit values or '*'.
    public final void onKeyEntered(final int key) {
        final int limit;

        // 127 deletes; every other key is handled by the current input mode.
        if (127 != key) {
            switch (inputMode) {
            case 0:
                limit = maxLength;

                final int digit = key;

                // A key equal to the code the display maps to LEFT removes the last character.
                if (digit == this.getDisplay().getKeyCode(Canvas.LEFT) &&
                        (text != null) && (text.length() > 0)) {
                    text.deleteCharAt(text.length() - 1);
                }

                // Only 0 to 9 are appended, as decimal text while under the limit; key 5 on "12"
                // gives "125".
                if ((digit >= 0) && (digit <= 9) && (text.length() < limit)) {
                    text.append(digit);
                }

                break;

            default:
                String letters = null;
                final int pressed;

                limit = maxLength;

                final int tapped = key;
                // Measured before lastKeyTime is updated, so this is the gap since the previous
                // key.
                final long elapsed =
                  System.currentTimeMillis() - lastKeyTime;

                lastKeyTime = System.currentTimeMillis();

                // At the limit nothing changes the text, not even cycling or recasing the last
                // character.
                if (text.length() < limit) {
                    if (tapped == Canvas.KEY_STAR) {
                        uppercase = !uppercase;

                        // '*' toggles case; within a second of the previous key, the last
                        // character is recased too. Setting lastKey to '*' makes the next digit
                        // start a new character.
                        if ((text.length() > 0) && (elapsed < 1000)) {
                            if (uppercase) {
                                text.setCharAt(text.length() - 1,
                                  Character.toUpperCase(text.charAt(
                                    text.length() - 1)));
                            } else {
                                text.setCharAt(text.length() - 1,
                                  Character.toLowerCase(text.charAt(
                                    text.length() - 1)));
                            }
                        }

                        lastKey = tapped;
                    } else {
                        pressed = tapped;
                        letters = null;

                        // Any other key, such as pound, leaves letters null and changes no text.
                        switch (pressed) {
                        case 0:
                            letters = (new String(" 0"));

                            break;

                        case 1:
                            letters =
                              (new String(".@/1:,!;?-"));

                            break;

                        case 2:
                            letters = (new String("abc2"));

                            break;

                        case 3:
                            letters = (new String("def3"));

                            break;

                        case 4:
                            letters = (new String("ghi4"));

                            break;

                        case 5:
                            letters = (new String("jkl5"));

                            break;

                        case 6:
                            letters = (new String("mno6"));

                            break;

                        case 7:
                            letters = (new String("pqrs7"));

                            break;

                        case 8:
                            letters = (new String("tuv8"));

                            break;

                        case 9:
                            letters = (new String("wxyz9"));

                            break;
                        }

                        char[] cycle = null;

                        if (letters != null) {
                            boolean upper = uppercase;

                            // The whole cycle is uppercased, so key 2 gives "ABC2".
                            if (upper) {
                                letters = letters.toUpperCase();
                                Logger.log(0, letters);
                            }

                            cycle = letters.toCharArray();
                        }

                        if (cycle != null) {
                            if ((inputMode == 0) ||
                                    (text == null) || (text.length() == 0) ||
                                    !(lastKey == tapped)) {
                                lastKey = tapped;
                                tapIndex = 0;

                                if (inputMode == 0) {
                                    text.append(Integer.toString(tapped));
                                } else {
                                    text.append(cycle[tapIndex]);
                                }
                            } else {
                                // A slow repeat starts a new character, a quick one cycles the last
                                if (elapsed >= 1000) {
                                    // Tapping 2 quickly gives 'a', 'b', 'c', '2', then wraps back
                                    // to 'a'.
                                    tapIndex = 0;
                                    text.append(cycle[tapIndex]);
                                } else {
                                    tapIndex++;

                                    if (tapIndex >= cycle.length) {
                                        tapIndex = 0;
                                    }

                                    text.setCharAt(text.length() - 1,
                                      cycle[tapIndex]);
                                }
                            }
                        }
                    }
                }

                break;
            }
        } else if ((text.length() > 0)) {
            text.deleteCharAt(text.length() - 1);
            // The next key starts a new character instead of cycling the one before
            lastKey = -1;
            this.repaint();
        }

        // Listeners are notified after every key, even one that changed nothing.
        synchronized (this) {
            final String current = text.toString();
            final Enumeration elements = listeners.elements();

            while (elements.hasMoreElements()) {
                ((TextListener) elements.nextElement()).onChange(current);
            }
        }

        this.repaint();
    }

    public final void paint(final Graphics graphics) {
        this.setBackgroundColor(0x0FFFFFFF);
        super.paintBackground(graphics);
        graphics.setColor(0);
        // The width and height are minus 1, so the border lies inside the widget.
        graphics.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);

        int textX = 2;
        int textY = 2;

        Font font = this.getFont();

        graphics.setFont(font);

        String shown;

        if (masked) {
            // One star per character, so the caret sits where it would for the plain text.
            final int length = text.toString().length();
            final StringBuffer stars = new StringBuffer(length);

            for (int index = 0; index < length; index++) {
                stars.append('*');
            }

            shown = stars.toString();
        } else {
            shown = text.toString();
        }

        graphics.drawString(shown, textX, textY, Graphics.LEFT | Graphics.TOP);

        // The text starts at 2, so the caret begins 1 pixel past its end.
        int caretX = font.stringWidth(shown) + 3;

        if (this.isFocused()) {
            graphics.fillRect(caretX, 0, 2, this.getHeight());
        }
    }

    /**
     * Turns masking on or off.
     */
    public final void setActive(final boolean active) {
        masked = active;
    }

    public final void setText(final String value) {
        // Replaces the text without notifying listeners, repainting or recomputing the size.
        text = new StringBuffer(value);
    }
}
