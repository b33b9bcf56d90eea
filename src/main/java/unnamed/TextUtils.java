package unnamed;

import java.util.Vector;

public final class TextUtils {

    /** 
     * Escapes carriage returns, linefeeds, tabs and null characters in the
     * specified String with the characters \\r, \\n, \\t and \\0, resp. 
     */
    public static String escape(String string) {

        StringBuffer buffer = new StringBuffer();
        if (string == null) {
            return null;
        }
        char[] characters = string.toCharArray();

        for (int i=0; i<characters.length; i++) {
            if (characters[i] == '\r') {
                buffer.append(" \\r ");
            } else if (characters[i] == '\n') {
                buffer.append(" \\n ");
            } else if (characters[i] == '\t') {
                buffer.append(" \\t ");
            } else if (characters[i] == '\0') {
                buffer.append(" \\0 ");
            } else {
                buffer.append(characters[i]);
            }
        }
        return buffer.toString();
    }

    /**
     * A linear scan, which returns false for an empty delimiter array.
     */
    private static boolean contains(char c, char[] delimiters) {

        for (int i=0; i<delimiters.length; i++) {
            if (c == delimiters[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prints all 64 bits, most significant first, in 16 space-separated groups of 4. Each group,
     * including the last, is followed by a space.
     */
    public static String toBinaryString(long initValue) {
        StringBuffer buffer = new StringBuffer();
        
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 4; j++) {
                // Bit 63 - (4i + j) is tested, so i=0, j=0 reads the sign bit.
                if (1L == (1L & (initValue >>> 63 - ((i<<2) + j)))) {
                    buffer.append("1");
                } else {
                    buffer.append("0");
                }
            }
            buffer.append(" ");
        }
        return buffer.toString();
    }

    /**
     * Bytes are sign-extended and not padded: 10 gives "a" and -1 gives "ffffffff". An empty array
     * gives "".
     */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        int length = data.length;
        int count = 0;

        if (length > 0) {
            buffer.append(Integer.toHexString((int)data[count++]));
        }
        for (int i = 1; i < length; i++) {
            buffer.append(" ");
            buffer.append(Integer.toHexString((int)data[count++]));
        } 
        return buffer.toString();
    }

    /**
      * Splits a String based on a set of delimeters. 
      * <b>NOTE</b>: The special character <code>!</code> can be used as the 
      * escape character in the sequence (ex. <code>!@</code>).
      */
    public static Vector split(String line, String delimiters, char escape) {

        // Adjacent delimiters give empty tokens: with delimiter ',', ",a," gives "", "a" and "".
        Vector  vector = new Vector();
        char[]  chars  = delimiters.toCharArray();
        
        // fail iff the user requests us to treat '!' as a delimeter, since it
        // is the escape character.
        for (int i = 0; i < chars.length; i++) {
            if ('!' == chars[i]) {
                return null; // we do not support '!' as a delimeter
            }
        }

        char[]  characters = line.toCharArray();
        int     length     = characters.length;
        boolean escaped    = false;
        StringBuffer buffer = new StringBuffer();
    
        for (int i = 0; i < length; i++) {
            char ch = characters[i];

            if (escaped) {
                // For example, "b!,c" with delimiter ',' gives the single token "b,c", "!!" gives
                // "!", and "!x" keeps "!x".
                if ('!' == ch || contains(ch, chars)) {// escaped only valid given valid escapable characters
                    buffer.append(ch);
                } else {
                    buffer.append('!'); // keep the '!' as it is
                    buffer.append(ch);
                }
                escaped = false;
            } else if ('!' == ch) { // '!' escapes the next character
                escaped = true;
            } else if (contains(ch, chars)) {
                String token = buffer.toString();
                vector.addElement(token);
                buffer.setLength(0);
            } else {
                buffer.append(ch);
            }
        }
        // The last token is always added, so an empty line yields one empty string.
        vector.addElement(buffer.toString());
        return vector;
    }
}
