/*
 * Holds one contact record: a table of Field objects keyed by numeric field id, each carrying
 * text, plus a long timestamp, a record id, a byte array and a name string. The second group of
 * methods are aliases that read and write the same five members under protocol names, so either
 * set can be used. clear puts every member back to its constructor value and empties each Field,
 * so one instance can be reused for the next record.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class ContactBook {
    /**
     * Keys are boxed Long field ids and values are Field objects; putting the same id twice
     * replaces the earlier Field.
     */
    private Hashtable entries;
    private long timestamp;
    /**
     * -1 is the value both after construction and after clear.
     */
    private long contactId;
    private byte[] data;
    private String name;

    public ContactBook() {
        this.entries = new Hashtable();
        this.timestamp = 0;
        this.contactId = -1;
        this.data = null;
        this.name = null;
    }

    public final byte[] getData() {
        return this.data;
    }

    public final Field getEntry(long fieldId) {
        // The new Long serves only as a lookup key; Long compares by value, so it finds the entry
        // stored by putEntry. Returns null for an id never put.
        return (Field)this.entries.get(new Long(fieldId));
    }

    public final String getLabel(long fieldId) {
        Field e = getEntry(fieldId);
        if (e == null) {
            return null;
        }
        return e.getName();
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final long getContactId() {
        return this.contactId;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }

    public final void putEntry(long fieldId, String text) {
        Field e = new Field();
        e.setValue(fieldId);
        e.setName(text);
        this.entries.put(new Long(fieldId), e);
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setContactId(long contactId) {
        this.contactId = contactId;
    }

    /**
     * Builds "CONTACT: id=<id>, <timestamp as TextUtils.toBinaryString renders it>, {<entries>}".
     * The first entry is written before the loop so ", " appears only between entries: two entries
     * give "{a, b}", none gives "{}" because the enumeration is then empty. Entry order follows
     * Hashtable enumeration, not insertion order.
     */
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(new StringBuffer("CONTACT: id=").append(this.contactId).append(", ").append(TextUtils.toBinaryString(this.timestamp)).append(", {").toString());
        int size = this.entries.size();
        Enumeration keys = this.entries.keys();
        if (size > 0) {
            Object key = keys.nextElement();
            Object value = this.entries.get(key);
            sb.append(value);
        }
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = this.entries.get(key);
            sb.append(", ");
            sb.append(value);
        }
        sb.append("}");
        return sb.toString();
    }

    public final void clear() {
        // Each Field is cleared before the table drops it, so a Field still held by a caller of
        // getEntry is emptied too.
        Enumeration enum1 = this.entries.elements();
        while (enum1.hasMoreElements()) {
            Field e = (Field)enum1.nextElement();
            if (e != null) {
                e.clear();
            }
        }
        this.entries.clear();
        this.timestamp = 0;
        this.contactId = -1;
        this.data = null;
        this.name = null;
    }
    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    // The same values as the protocol code (ContactProtocol, SyncProtocol) reads and writes them:
    // fields, flags, record id, device info and value counts.

    public final Field getField(long fieldId) {
        return getEntry(fieldId);
    }

    public final String getFieldValue(long fieldId) {
        return getLabel(fieldId);
    }

    public final void setField(long fieldId, String text) {
        putEntry(fieldId, text);
    }

    /** The record's flags: the field bits plus the add (bit 62) and delete (bit 61) marks. */
    public final long getFlags() {
        return getTimestamp();
    }

    public final void setFlags(long flags) {
        setTimestamp(flags);
    }

    public final long getRecordId() {
        return getContactId();
    }

    public final void setRecordId(long recordId) {
        setContactId(recordId);
    }

    public final byte[] getDeviceInfo() {
        return getData();
    }

    public final void setDeviceInfo(byte[] deviceInfo) {
        setData(deviceInfo);
    }

    /** "tel:email:addr" value counts, kept under name. */
    public final String getNumValues() {
        return getName();
    }

    /** Empties the record so it can take the next one. */
    public final void markSynced() {
        clear();
    }
}
