/*
 * Stand-in for the device's JSR-75 PIM API (javax.microedition.pim), which no package
 * registry serves. Only the members the MIDlet calls, with the JSR-75 constant values.
 */
package javax.microedition.pim;

public interface PIMItem {

    int BINARY = 0;
    int BOOLEAN = 1;
    int DATE = 2;
    int INT = 3;
    int STRING = 4;
    int STRING_ARRAY = 5;

    int ATTR_NONE = 0;

    PIMList getPIMList();

    void commit() throws PIMException;

    int[] getFields();

    int countValues(int field);

    int getAttributes(int field, int index);

    String getString(int field, int index);

    String[] getStringArray(int field, int index);

    long getDate(int field, int index);

    int getInt(int field, int index);

    boolean getBoolean(int field, int index);

    void addString(int field, int attributes, String value);

    void addStringArray(int field, int attributes, String[] value);

    void addDate(int field, int attributes, long value);

    void setString(int field, int index, int attributes, String value);

    void setStringArray(int field, int index, int attributes, String[] value);

    void setDate(int field, int index, int attributes, long value);

    void removeValue(int field, int index);
}
