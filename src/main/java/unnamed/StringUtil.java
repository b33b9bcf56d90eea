package unnamed;

import java.util.Vector;

/**
 * Static functions for working with strings.
 *
 */
public final class StringUtil {

  /** Escape non-visual characters in a string */
  public static String escape(final String string) {
    // Each control character becomes a spaced marker, e.g. "a\nb" gives "a \n b"; null input
    // returns null.
    final StringBuffer b = new StringBuffer();

    if (string == null) {
      return null;
    }

    final char[] chars = string.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      if (chars[i] == '\r') {
        b.append(" \\r ");
      }
      else if (chars[i] == '\n') {
        b.append(" \\n ");
      }
      else if (chars[i] == '\t') {
        b.append(" \\t ");
      }
      else if (chars[i] == '\0') {
        b.append(" \\0 ");
      }
      else {
        b.append(chars[i]);
      }
    }

    return b.toString();
  }

  private static boolean containsChar(final char c, final char[] haystack) {
    for (final char chk : haystack) {
      if (c == chk) {
        return true;
      }
    }

    return false;
  }

  /** Return the binary rep, in groups of four bits */
  public static String toBinary(final long value) {
    final StringBuffer b = new StringBuffer();

    // Emits 16 groups of 4 bits from the most significant bit, each followed by a space, so 5 ends
    // with "0101 ".
    for (int q = 0; q < 16; q++) {
      for (int i = 0; i < 4; i++) {
        if (1 == ((value >>> (63 - ((q << 2) + i))) & 1)) {
          b.append("1");
        }
        else {
          b.append("0");
        }
      }
      b.append(" ");
    }

    return b.toString();
  }

  /** Return the hex rep of each byte of a given binary array */
  public static String toHex(final byte[] array) {
    if (array == null) {
      return null;
    }

    int i = 0;

    final int len = array.length;
    final StringBuffer b = new StringBuffer();

    if (len > 0) {
      // Two digits a byte: 0x0A gives "0a" and 0xFF gives "ff".
      b.append(Integer.toHexString((array[i++] & 0xFF) | 0x100).substring(1));
    }

    for (int x = 1; x < len; x++) {
      b.append(" ");
      b.append(Integer.toHexString((array[i++] & 0xFF) | 0x100).substring(1));
    }

    return b.toString();
  }

  /**
   * Split a string on any of the split characters; '!' escapes the next character.
   *
   * @param input Input string
   * @param splitChars Split characters
   * @param escapeChar The escape character; unused, '!' is always the escape
   * @return Split string, or null if the split characters contain '!'
   */
  public static Vector split(final String input, final String splitChars, final char escapeChar) {
    final char[] splitArray = splitChars.toCharArray();

    //-- Check for illegal split char(s), e.g., '!'
    {
      boolean fail = false;

      for (int i = 0; i < splitArray.length && !fail; i++) {
        if ('!' == splitArray[i]) {
          fail = true;
        }
      }

      if (fail) {
        // illegal split characters
        return null;
      }
    }

    Vector v = new Vector();

    char[] chars = input.toCharArray();
    boolean escape = false;
    StringBuffer b = new StringBuffer();
    for (int i = 0, len = chars.length; i < len; i++) {
      final char c = chars[i];

      // After '!', a '!' or split character is taken literally; any other character keeps its '!'.
      // "a!,b,c" split on "," gives "a,b" and "c".
      if (escape) {
        if ('!' == c) {
          b.append(c);
        }
        else if (containsChar(c, splitArray)) {
          b.append(c);
        }
        else {
          b.append('!');
          b.append(c);
        }

        escape = false;

        continue;
      }

      // Encountered an escaping character, next is the character.
      if ('!' == c) {
        escape = true;
        continue;
      }

      if (containsChar(c, splitArray)) {
        v.addElement(b.toString());
        b.setLength(0);
      }
      else {
        b.append(c);
      }
    }
    // A '!' at the end has no character to escape and is kept.
    if (escape) {
      b.append('!');
    }
    // The last piece is always added, so empty input yields one empty string and a trailing
    // separator yields a final empty string.
    v.addElement(b.toString());

    return v;
  }
}
