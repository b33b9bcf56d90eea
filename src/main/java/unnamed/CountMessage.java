/*
 * The data header before a run of records: data type (1 contacts, else the file type), the number
 * of records and the device flags (0x2000 in a contact reply: the phonebook is full).
 */
package unnamed;

public final class CountMessage {
	private int dataType;
	private int numEntries;
	private int deviceFlags;

	public final int getDataType() {
		return dataType;
	}

	public final void setDataType(int type) {
		dataType = type;
	}

	public final void setType(int type) {
		dataType = type;
	}

	public final int getNumEntries() {
		return numEntries;
	}

	public final int getCount() {
		return numEntries;
	}

	public final void setNumEntries(int count) {
		numEntries = count;
	}

	public final void setCount(int count) {
		numEntries = count;
	}

	public final int getDeviceFlags() {
		return deviceFlags;
	}

	public final int getFlags() {
		return deviceFlags;
	}

	public final void setDeviceFlags(int flags) {
		deviceFlags = flags;
	}
}
