/*
 * Stand-in for the device's JSR-75 PIM API (javax.microedition.pim): one contact of the
 * stand-in contact list (TextFileContactList). Values are kept per field in the order they
 * were added; changes reach the list (and its file) only on commit().
 */
package javax.microedition.pim;

import java.util.Hashtable;
import java.util.Vector;

class TextFileContact implements Contact {

    /** One value of a field: its attributes and its data (String, String[], Long, Integer, Boolean). */
    static final class Value {
        int attributes;
        Object data;

        Value(int attributes, Object data) {
            this.attributes = attributes;
            this.data = data;
        }
    }

    private final TextFileContactList list;

    /** Key of the stored contact this one was read from or committed as; 0 = never committed. */
    long key;

    /** Field ids (Integer) in the order they first got a value. */
    private final Vector fieldOrder = new Vector();

    /** Integer field id -> Vector of Value. */
    private final Hashtable values = new Hashtable();

    TextFileContact(TextFileContactList list) {
        this.list = list;
    }

    /** A copy bound to the given list, with the same key and values. */
    TextFileContact copy(TextFileContactList toList) {
        TextFileContact c = new TextFileContact(toList);
        c.key = key;
        for (int i = 0; i < fieldOrder.size(); i++) {
            Integer f = (Integer) fieldOrder.elementAt(i);
            Vector from = (Vector) values.get(f);
            Vector to = new Vector();
            for (int j = 0; j < from.size(); j++) {
                Value v = (Value) from.elementAt(j);
                Object data = v.data;
                if (data instanceof String[]) {
                    data = ((String[]) data).clone();
                }
                to.addElement(new Value(v.attributes, data));
            }
            c.fieldOrder.addElement(f);
            c.values.put(f, to);
        }
        return c;
    }

    public PIMList getPIMList() {
        return list;
    }

    public void commit() throws PIMException {
        list.commitContact(this);
    }

    public int[] getFields() {
        int[] fields = new int[fieldOrder.size()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = ((Integer) fieldOrder.elementAt(i)).intValue();
        }
        return fields;
    }

    public int countValues(int field) {
        Vector v = (Vector) values.get(new Integer(field));
        return v == null ? 0 : v.size();
    }

    public int getAttributes(int field, int index) {
        return value(field, index).attributes;
    }

    public String getString(int field, int index) {
        checkType(field, STRING);
        return (String) value(field, index).data;
    }

    public String[] getStringArray(int field, int index) {
        checkType(field, STRING_ARRAY);
        return (String[]) ((String[]) value(field, index).data).clone();
    }

    public long getDate(int field, int index) {
        checkType(field, DATE);
        return ((Long) value(field, index).data).longValue();
    }

    public int getInt(int field, int index) {
        checkType(field, INT);
        return ((Integer) value(field, index).data).intValue();
    }

    public boolean getBoolean(int field, int index) {
        checkType(field, BOOLEAN);
        return ((Boolean) value(field, index).data).booleanValue();
    }

    public void addString(int field, int attributes, String value) {
        checkType(field, STRING);
        add(field, attributes, checkNotNull(value));
    }

    public void addStringArray(int field, int attributes, String[] value) {
        checkType(field, STRING_ARRAY);
        add(field, attributes, toArray(field, value));
    }

    public void addDate(int field, int attributes, long value) {
        checkType(field, DATE);
        add(field, attributes, new Long(value));
    }

    public void setString(int field, int index, int attributes, String value) {
        checkType(field, STRING);
        set(field, index, attributes, checkNotNull(value));
    }

    public void setStringArray(int field, int index, int attributes, String[] value) {
        checkType(field, STRING_ARRAY);
        set(field, index, attributes, toArray(field, value));
    }

    public void setDate(int field, int index, int attributes, long value) {
        checkType(field, DATE);
        set(field, index, attributes, new Long(value));
    }

    public void removeValue(int field, int index) {
        TextFileContactList.checkSupported(field);
        Vector v = (Vector) values.get(new Integer(field));
        if (v == null || index < 0 || index >= v.size()) {
            throw new IndexOutOfBoundsException("field " + field + " has no value " + index);
        }
        v.removeElementAt(index);
        if (v.isEmpty()) {
            values.remove(new Integer(field));
            fieldOrder.removeElement(new Integer(field));
        }
    }

    /** Adds a value read from the contacts file, without the capacity check. */
    void load(int field, int attributes, Object data) {
        Integer f = new Integer(field);
        Vector v = (Vector) values.get(f);
        if (v == null) {
            v = new Vector();
            values.put(f, v);
            fieldOrder.addElement(f);
        }
        v.addElement(new Value(attributes, data));
    }

    /** The values of a field (Vector of Value), or null when it has none. */
    Vector valuesOf(int field) {
        return (Vector) values.get(new Integer(field));
    }

    private void add(int field, int attributes, Object data) {
        int max = TextFileContactList.maxValues(field);
        if (max > 0 && countValues(field) >= max) {
            throw new FieldFullException("field " + field + " holds its maximum of " + max + " values");
        }
        load(field, attributes, data);
    }

    private void set(int field, int index, int attributes, Object data) {
        Value v = value(field, index);
        v.attributes = attributes;
        v.data = data;
    }

    private Value value(int field, int index) {
        Vector v = (Vector) values.get(new Integer(field));
        if (v == null || index < 0 || index >= v.size()) {
            throw new IndexOutOfBoundsException("field " + field + " has no value " + index);
        }
        return (Value) v.elementAt(index);
    }

    private static void checkType(int field, int dataType) {
        if (TextFileContactList.dataType(field) != dataType) {
            throw new IllegalArgumentException("field " + field + " is not of data type " + dataType);
        }
    }

    private static String checkNotNull(String value) {
        if (value == null) {
            throw new NullPointerException("null value");
        }
        return value;
    }

    /** Copies a string array value to the field's array size; at least one element must be set. */
    private static String[] toArray(int field, String[] value) {
        if (value == null) {
            throw new NullPointerException("null value");
        }
        int size = TextFileContactList.arraySize(field);
        if (value.length != size) {
            throw new IllegalArgumentException("field " + field + " takes " + size + " elements, not " + value.length);
        }
        boolean any = false;
        for (int i = 0; i < value.length; i++) {
            if (value[i] != null) {
                any = true;
            }
        }
        if (!any) {
            throw new IllegalArgumentException("field " + field + ": every element is null");
        }
        return (String[]) value.clone();
    }
}
