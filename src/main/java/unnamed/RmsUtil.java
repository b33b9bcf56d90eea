package unnamed;

import javax.microedition.rms.RecordStoreException;

/**
 * Record store helpers.
 */
public final class RmsUtil {

	/** A missing store is ignored. */
	public static void deleteRecordStore(String storeName) throws RecordStoreException {
		RecordStoreService.deleteStore(storeName);
	}
}
