/*
 * Loads a key=value resource into one static table and serves lookups by integer id, which is
 * turned into its decimal string. load reads one character at a time through states. 0 waits for a
 * key and 1 reads it; 2 reads the value and 3 follows a backslash. 4 collects a bar-delimited name
 * and 5 follows an escaped carriage return. Every method synchronizes on the class, so lookups
 * wait while a load runs.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class Strings {
    private static Hashtable properties = new Hashtable();

    public static synchronized String getString(final int id) {
        // Id 42 looks up the key "42".
        return lookup(Integer.toString(id));
    }

    private static synchronized String lookup(final String theKey) {
        final String value;

        if ((value = (String) properties.get(theKey)) == null) {
            Logger.log(3, "Property not found: " + theKey);

            // A missing key and an empty value both give "", so callers cannot tell them apart.
            return "";
        }

        return value;
    }

    public static synchronized String[] getStrings(final int[] ids) {
        if (ids == null) {
            // A null array gives an empty result instead of throwing.
            return new String[0];
        }

        final String[] values = new String[ids.length];

        for (int index = 0; index < values.length; index++) {
            values[index] = getString(ids[index]);
        }

        return values;
    }

    // Reads key=value lines; "\" escapes a character and |key| inserts another value.
    public static synchronized void load(final String thePath) {
        Logger.log(0, "(+) load (path: " + thePath + ")");

        // Each load discards earlier entries, so only the last resource's keys remain.
        properties.clear();

        InputStream stream = null;
        InputStreamReader reader = null;

        try {
            // The resource is resolved through this class, so a relative path would be
            // looked up in its package; the path needs a leading '/'.
            stream = Strings.class.getResourceAsStream(thePath);
            // Bytes come from stream.read directly, not the reader, so each byte becomes the char
            // with the same value.
            reader =
              new InputStreamReader(stream, "ISO-8859-1");

            int state = 0;
            int read;
            final StringBuffer key = new StringBuffer();
            final StringBuffer value = new StringBuffer();
            final StringBuffer entity = new StringBuffer();

            // A zero byte also ends reading, because the test needs a value above 0.
            while (((read = stream.read()) > 0)) {
                final char c = (char) read;

                switch (state) {
                case 0: // Initial

                    switch (c) {
                    case '\r':
                    case '\n':
                        break; // Ignore

                    default:
                        key.append(c);
                        // Blank lines are skipped. Any other character starts the key, even '=',
                        // so "=x" gives the key "=x".
                        state = 1;
                    }

                    break;

                case 1: // Key

                    switch (c) {
                    case '=':
                        state = 2;

                        break;

                    case '\r':
                    case '\n':
                        // A line with no '=' stores its key with an empty value.
                        put(key.toString(), "");
                        key.setLength(0);
                        state = 0;

                        break;

                    default:
                        key.append(c);
                    }

                    break;

                case 5: // Continued after a carriage return: the line feed of a CR LF pair is skipped

                    state = 2;

                    if (c == '\n') {
                        break;
                    }

                    // Any other character is read as the value's next character.
                case 2: // Value

                    switch (c) {
                    case '\r':
                    case '\n':
                        // Nothing is trimmed: "a = b" stores key "a " with value " b".
                        put(key.toString(), value.toString());
                        key.setLength(0);
                        value.setLength(0);
                        state = 0;

                        break;

                    case '\\':
                        state = 3;

                        break;

                    case '|':
                        state = 4;

                        break;

                    default:
                        value.append(c);
                    }

                    break;

                case 3: // Escape

                    switch (c) {
                    case 'n':
                        // Only n is translated; any other escaped character is kept literally, so
                        // "\|" keeps a bar.
                        value.append('\n');
                        state = 2;

                        break;

                    case '\r':
                        // A backslash at the end of a line continues the value on the next line,
                        // after either CR LF or LF.
                        state = 5;

                        break;

                    case '\n':
                        state = 2;

                        break;

                    default:
                        value.append(c);
                        state = 2;
                    }

                    break;

                case 4: // Entity

                    switch (c) {
                    case '|':

                        final String replacement;

                        // Only entries read on earlier lines can be substituted: "a=x" then
                        // "b=|a|y" gives "xy". An unknown name also logs a not-found message.
                        if ((replacement = lookup(entity.toString())).length() != 0) {
                            value.append(replacement);
                        } else {
                            value.append(new StringBuffer(String.valueOf('|')).append(entity.toString())
                                .append('|').toString());
                        }

                        entity.setLength(0);
                        state = 2;

                        break;

                    // A bar with no closing bar on its line is kept literally and ends the value.
                    case '\r':
                    case '\n':
                        put(key.toString(), value.append('|').append(entity.toString()).toString());
                        key.setLength(0);
                        value.setLength(0);
                        entity.setLength(0);
                        state = 0;

                        break;

                    default:
                        entity.append(c);
                    }

                    break;
                }
            }

            // A final line without a line break is still stored; an unclosed bar name at the end
            // is dropped.
            if (key.length() > 0) {
                put(key.toString(), value.toString());
            }
        } catch (final IOException e) {
            // Entries stored before a read error stay in the table.
            Logger.log(3, "Properties.load - Failed to read values: " + e);
        } finally {
            try {
                reader.close();
            } catch (final Throwable e) {
            }

            try {
                stream.close();
            } catch (final Throwable e) {
            }

            Logger.log(0, "(-) load");
        }
    }

    private static void put(final String key, final String value) {
        // A repeated key replaces its earlier value.
        properties.put(key, value);
    }
}
