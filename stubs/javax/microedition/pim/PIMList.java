/*
 * Stand-in for the device's JSR-75 PIM API (javax.microedition.pim), which no package
 * registry serves. Only the members the MIDlet calls.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {

    void close() throws PIMException;

    Enumeration items() throws PIMException;

    Enumeration items(PIMItem matchingItem) throws PIMException;

    boolean isSupportedField(int field);

    int getFieldDataType(int field);

    int stringArraySize(int stringArrayField);
}
