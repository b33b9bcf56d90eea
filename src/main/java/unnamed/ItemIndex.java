/*
 * Holds a key, a parent, a spacing, flags and two lists, one of children and one of Integer
 * values; indexOfValue scans the values from the start.
 */
package unnamed;

import java.util.Vector;

public final class ItemIndex {
    public int key = -1;

    public int parent = 0;

    public int spacing = 4;

    public int flags = 0;

    Vector children = new Vector();

    Vector values = new Vector();

    public ItemIndex(final int key, final int parent, final int spacing) {
        this.key = key;
        this.parent = parent;
        this.spacing = spacing;
    }

    public final int indexOfValue(final int value) {
        for (int index = 0; index < values.size(); index++) {
            // Returns the first match; any non-Integer element in values makes the cast throw.
            if (((Integer) values.elementAt(index)).intValue() == value) {
                return index;
            }
        }

        return -1;
    }
}
