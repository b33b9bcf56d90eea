/*
 * Holds one contact record: a table of Field objects keyed by boxed field id, plus a timestamp, an
 * id, raw data bytes and a display name. putEntry builds a new Field on every call, so a second
 * put with the same key replaces the first. clear empties the fields and resets the record to its
 * starting values.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class Contact {
	private Hashtable entries = new Hashtable();
	private long timestamp = 0L;
	private long id = -1L;
	private byte[] data = null;
	private String displayName = null;

	public final byte[] getData() {
		return data;
	}

	public final Field getEntry(long key) {
		// Keys are boxed as Long, so lookups must use the same numeric id given to putEntry; a
		// missing id returns null.
		return (Field) entries.get(new Long(key));
	}

	public final String getEntryValue(long key) {
		Field field = getEntry(key);
		if (field == null)
			return null;
		else
			return field.getValue();
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final long getId() {
		return id;
	}

	public final void setData(byte[] data) {
		this.data = data;
	}

	public final void putEntry(long key, String value) {
		Field field = new Field();
		field.setId(key);
		field.setValue(value);
		entries.put(new Long(key), field);
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public final void setId(long id) {
		this.id = id;
	}

	public final String toString() {
		StringBuffer stringBuffer = new StringBuffer(new StringBuffer(
				"CONTACT: id=").append(id).append(", ").append(
				StringUtil.toBinary(timestamp)).append(", {").toString());
		int size = entries.size();
		Enumeration enumeration = entries.keys();
		// The first entry is appended without a separator and every later one is preceded by ", ",
		// so an empty table prints "{}"; the order follows Hashtable enumeration and is not fixed.
		if (size > 0) {
			Object key = enumeration.nextElement();
			stringBuffer.append(entries.get(key));
		}
		while (enumeration.hasMoreElements()) {
			Object key = enumeration.nextElement();
			stringBuffer.append(", ");
			stringBuffer.append(entries.get(key));
		}

		stringBuffer.append("}");
		return stringBuffer.toString();
	}

	public final void clear() {
		Enumeration enumeration = entries.elements();
		do {
			if (!enumeration.hasMoreElements())
				break;
			Field field;
			if ((field = (Field) enumeration.nextElement()) != null)
				field.clear();
		} while (true);
		entries.clear();
		timestamp = 0L;
		id = -1L;
		data = null;
		displayName = null;
	}

	public final String getDisplayName() {
		return displayName;
	}

	public final void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
