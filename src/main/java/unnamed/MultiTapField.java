/*
 * Editable text widget that turns key values from handleKey into text, with focus moved by UP and
 * DOWN actions. Mode 0 appends digits 0 to 9. Mode 1 is multi-tap: a key pressed again within 1000
 * ms cycles through its letters, and '*' toggles upper case. After every key, each registered
 * StringCallback is sent the full text while the field's lock is held, and then the widget is
 * refreshed. paint draws a box, the text or one asterisk per character, and a caret when focused.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Multi-tap text field.
 *
 */
public final class MultiTapField extends Widget implements ActionTarget, KeyHandler {
  /**
   * Index into the current key's letter string, for example 1 selects 'b' from "abc2".
   */
  private byte tapIndex;
  private StringBuffer text;
  private int mode;
  private boolean shift;
  /**
   * Key value of the previous press. It is set to -1 after a deletion, so the next press starts a
   * new character.
   */
  private int lastKey;
  private Vector listeners;
  /**
   * Time of the previous text-mode key in milliseconds, used for the 1000 ms multi-tap window.
   */
  private long lastKeyTime;
  private int maxLength;
  private boolean masked;

  /** Construct a text field with text input, always 30 characters long */
  public MultiTapField(final int maxLength) {
    this.tapIndex = 0;
    this.text = new StringBuffer();
    this.shift = false;
    this.lastKey = 0;
    this.listeners = new Vector();
    this.lastKeyTime = 0L;
    this.masked = false;

    this.maxLength = 30;
    this.mode = 1;

    initSize();
  }

  /** Construct a text field with only numeric input */
  public MultiTapField(final int numDigits, final int mode) {
    this.tapIndex = 0;
    this.text = new StringBuffer();
    this.shift = false;
    this.lastKey = 0;
    this.listeners = new Vector();
    this.lastKeyTime = 0L;
    this.masked = false;

    this.maxLength = numDigits;
    this.mode = 0;

    initSize();
  }

  /** Register a StringCallback to receive callbacks on a string change. */
  public final void addListener(final StringCallback listener) {
    // Shares the field's lock with the notification loop, so a listener is not added in the middle
    // of a notification pass.
    synchronized (this) {
      this.listeners.addElement(listener);
    }
  }

  /** Set up initial size */
  private void initSize() {
    final Font font = getFont();

    int width;

    if (text.length() == 0) {
      // blank text to start, force size to full width of the field
      final char[] spaces = new char[maxLength];
      for (int i = 0; i < spaces.length; i++) {
        spaces[i] = 'm';
      }

      // An empty field is sized to maxLength wide 'm' characters, for example thirty of them for
      // the text constructor.
      width = font.charsWidth(spaces, 0, spaces.length);
    }
    else {
      width = font.stringWidth(text.toString());
    }

    // Adds 2 pixels on each side, matching the text drawn at (2, 2) in paint.
    setSize(width + 4, font.getHeight() + 4);
  }

  /** Process actions */
  public final void handleAction(final int action) {
    // Actions other than UP and DOWN are ignored.
    switch (action) {
      case Canvas.UP:
        focusPrevious();
        break;

      case Canvas.DOWN:
        focusNext();
        break;
    }
  }

  /** Process key events */
  public final void handleKey(final int value) {
    // 127 deletes the last character
    if (127 == value) {
      // Deleting from empty text does nothing, but listeners are still notified below.
      if (text.length() > 0) {
        text.deleteCharAt(text.length() - 1);
        // the next key starts a new character instead of cycling the one before
        this.lastKey = -1;
        refresh();
      }
    }
    else {
      switch (mode) {
        case 0:
          int key = value;
          final MultiTapField field = this;

          if (key == field.getCanvas().getKeyCode(Canvas.LEFT)) {
            // left key, delete last char
            if (field.text != null && field.text.length() > 0) {
              field.text.deleteCharAt(field.text.length() - 1);
            }
          }

          // Only the values 0 to 9 are digits; '*' (42) and '#' (35) leave the text unchanged.
          if (key < 0 || key > 9) {
            break;
          }

          if (field.text.length() < field.maxLength) {
            // append(int) writes the decimal form, so 7 appends "7".
            field.text.append(key);
          }

          break;

        default:
          key = value;

          final long curTime = System.currentTimeMillis();
          final long keyDelay = curTime - this.lastKeyTime;
          // The time is recorded even when the key is later ignored because the text is full.
          this.lastKeyTime = System.currentTimeMillis();

          // Once the text reaches maxLength, every key here is ignored, including '*' and cycling
          // the last character.
          if (this.text.length() < this.maxLength) {
            if (key == '*') {
              this.shift = !this.shift;

              // A '*' within 1000 ms of the previous key recases the last character, for example
              // "a" becomes "A".
              if (this.text.length() > 0 && keyDelay < 1000L) {
                // change case of previous char
                if (this.shift) {
                  this.text.setCharAt(this.text.length() - 1, Character.toUpperCase(this.text.charAt(this.text.length() - 1)));
                }
                else {
                  this.text.setCharAt(this.text.length() - 1, Character.toLowerCase(this.text.charAt(this.text.length() - 1)));
                }
              }

              // Recording '*' as the last key makes the next digit start a new character.
              this.lastKey = key;
            }
            else {
              String keys = null;

              final boolean upperCase = this.shift;

              // Values with no letter string, such as '#', leave keys null and the text unchanged.
              switch (key) {
                case 0:
                  keys = " 0";
                  break;

                case 1:
                  keys = ".@/1:,!;?-";
                  break;

                case 2:
                  keys = "abc2";
                  break;

                case 3:
                  keys = "def3";
                  break;

                case 4:
                  keys = "ghi4";
                  break;

                case 5:
                  keys = "jkl5";
                  break;

                case 6:
                  keys = "mno6";
                  break;

                case 7:
                  keys = "pqrs7";
                  break;

                case 8:
                  keys = "tuv8";
                  break;

                case 9:
                  keys = "wxyz9";
                  break;
              }

              char[] k = null;
              if (keys != null) {
                if (upperCase) {
                  keys = keys.toUpperCase();
                  Log.log(0, keys);
                }
                k = keys.toCharArray();
              }

              if (k != null) {
                // Trace of key 2 pressed quickly: a, b, c, then '2', and a fifth press wraps back
                // to 'a'. A pause of 1000 ms or more appends a fresh 'a' instead.
                if (this.mode != 0 && this.text != null && this.text.length() != 0
                        && this.lastKey == key) {
                  // same key pressed, overwrite the character on the multi-tap buffer
                  if (keyDelay >= 1000L) {
                    // timed out
                    this.tapIndex = 0;
                    this.text.append(k[this.tapIndex]);
                  }
                  else {
                    // delay hasn't passed yet, cycle
                    this.tapIndex++;
                    if (this.tapIndex >= k.length) {
                      this.tapIndex = 0;
                    }

                    this.text.setCharAt(this.text.length() - 1, k[this.tapIndex]);
                  }
                }
                else {
                  // different key pressed, just start the buffer
                  this.lastKey = key;
                  this.tapIndex = 0;

                  if (this.mode == 0) {
                    this.text.append(Integer.toString(key));
                  }
                  else {
                    this.text.append(k[this.tapIndex]);
                  }
                }
              }
            }
          }

          break;
      }
    }

    // Signal callbacks
    {
      final MultiTapField field = this;

      // Listeners get the whole current text after every key, even one that changed nothing.
      synchronized (field) {
        final String current = field.text.toString();

        final Enumeration e = field.listeners.elements();
        while (e.hasMoreElements()) {
          final StringCallback client = (StringCallback) e.nextElement();
          client.onChange(current);
        }
      }
    }

    refresh();
  }

  /** Mask the text with asterisks */
  public final void enableMasking(final boolean b) {
    masked = b;
  }

  /** Draw the text field. */
  public final void paint(final Graphics g) {
    setBackgroundColor(0xfffffff);
    super.paintBackground(g);

    g.setColor(0x00000000);
    g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);

    final Font font = getFont();
    g.setFont(font);

    final String out;
    if (masked) {
      // Masking writes one '*' per character, for example "abc" is shown as "***", and the caret
      // follows the masked width.
      final int len = text.toString().length();
      final StringBuffer b = new StringBuffer(len);
      for (int i = 0; i < len; i++) {
        b.append('*');
      }
      out = b.toString();
    }
    else {
      out = text.toString();
    }
    g.drawString(out, 2, 2, Graphics.TOP | Graphics.LEFT);

    // The caret sits one pixel past the text's right edge, since the text starts at x = 2.
    final int caretX = font.stringWidth(out) + 3;
    if (isFocused()) {
      g.fillRect(caretX, 0, 2, getHeight());
    }
  }

  /** Set text */
  public final void setText(final String s) {
    // Listeners are not notified and no refresh happens. The tap state is kept, so a quick repeat
    // of the last key can overwrite the new text's final character.
    this.text = new StringBuffer(s);
  }
}
