package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

/**
 * A settings store kept in one RMS record store (see RecordStoreService).
 */
public final class PropertyStore {

	/** Hidden files are listed too (JAD SYNC_HIDDENFILES, AppData.syncHiddenFiles). */
	public static boolean listHidden = false;

	private final RecordStoreService store;

	public PropertyStore(String storeName) {
		store = new RecordStoreService(storeName);
	}

	public static void deleteStore(String storeName) throws RecordStoreException {
		RecordStoreService.deleteStore(storeName);
	}

	public static Hashtable getFileTypes() {
		return AppData.getFileTypes();
	}

	public boolean exists() {
		return store.exists();
	}

	public void load() throws RecordStoreException {
		store.load();
	}

	/**
	 * Empties the table, so that the next flush writes only what is put after this.
	 */
	public void clear() {
		store.clear();
	}

	/**
	 * Deletes the record store; a failure is logged.
	 */
	public void delete() {
		try {
			store.delete();
		} catch (RecordStoreException e) {
			Log.log(3, "PropertyStore.delete - cannot delete record store: " + e);
		}
	}

	public void flush() throws RecordStoreException {
		store.save();
	}

	public String getString(String key) {
		return store.get(key);
	}

	public void putString(String key, String value) {
		store.put(key, value);
	}

	public boolean getBoolean(String key, boolean def) {
		return store.getBoolean(key, def);
	}

	public void putBoolean(String key, boolean value) {
		store.putBoolean(key, value);
	}

	public int getInt(String key, int def) {
		return store.getInt(key, def);
	}

	public void putInt(String key, int value) {
		store.putInt(key, value);
	}

	public long getLong(String key, long def) {
		return store.getLong(key, def);
	}

	public void putLong(String key, long value) {
		store.putLong(key, value);
	}

	public Vector getVector(String key) {
		return store.getList(key);
	}

	public void putVector(String key, Vector list) {
		store.putList(key, list);
	}
}
