package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreService
{

    /** The name of the record store. */
    private final String storeName;

    /** Contains the current records. */
    private Hashtable records = new Hashtable();

    /** If something has changed, it must be saved into the record store. */
    private boolean dirty = false;

    /**
     * Removes the record store with the given name. A missing record
     * store is ignored.
     */

    public synchronized static void deleteStore(final String storeName)
            throws RecordStoreException
    {
        try
        {

            RecordStore.deleteRecordStore(storeName);

        }
        catch (final RecordStoreNotFoundException rsnfe)
        {
            // This is a valid case, means record store
            // didn't exist...
        }
        catch (final RecordStoreException rse)
        {
            Logger.log(3, "RSS.save - failed to delete record store (before save): " + rse);

            throw rse;
        }

    }

    /**
     * Creates the instance given the name of the
     * record store.
     * 
     * @param storeName
     *            the name of the record store
     */
    public RecordStoreService(final String storeName)
    {
        this.storeName = storeName;
    }

    /**
     * Clears all infos.
     */
    public final void clear()
    {
        synchronized (this)
        {
            records.clear();
            dirty = true;
        }
    }

    /**
     * Deletes the record form the RMS.
     */
    public final void delete()
            throws RecordStoreException
    {
        synchronized (this)
        {
            deleteStore(storeName);
        }
    }

    /**
     * Checks if this record exists.
     * 
     * @return true if the record exists.
     *         false otherwise
     */
    public final boolean exists()
    {
        synchronized (this)
        {
            boolean ret = false;

            final String[] stores = RecordStore.listRecordStores();

            for (int i = 0; (stores != null) && (i < stores.length); i++)
            {
                final String current = stores[i];

                if ((current != null) && current.equals(storeName))
                {
                    ret = true;

                    break;
                }
            }

            return ret;
        }
    }

    /**
     * Determine the value associated to the given key.
     * 
     * @param key
     *            a nonnull unique record key.
     * @return the value associated to the key if the key exist.
     *         null otherwise.
     * 
     * @throws NullPointerException
     *             if the key is null.
     * 
     */
    public final String get(final String key)
    {
        synchronized (this)
        {
            return (String) records.get(key);
        }
    }

    /**
     * Returns a boolean selection corresponding to the key entry. If the key does not exists return "def".
     * 
     * @param key
     *            a boolean key.
     * @param def
     *            a default value.
     * @return associated value if the key exists, default value otherwise.
     */
    public final boolean getBoolean(final String key, final boolean def)
    {
        synchronized (this)
        {
            boolean ret = def;
            final String r = (String) records.get(key);
            if (r != null)
            {
                ret = CommonUtil.parseBoolean(r);
            }
            return ret;
        }
    }

    /**
     * Returns a int selection corresponding to the key entry. If a not decimal or if the key does not exists return "def".
     * 
     * @param key
     *            a boolean key.
     * @param def
     *            a default value.
     * @return associated value if the key exists, default value otherwise.
     */
    public final int getInt(final String key, final int def)
    {
        synchronized (this)
        {
            int ret = 0;
            try
            {
                ret = Integer.parseInt((String) records.get(key));
            }
            catch (final Exception e)
            {
                ret = def;
            }
            return ret;
        }
    }

    /**
     * Returns a long selection corresponding to the key entry. If a not decimal or if the key does not exists return "def".
     * 
     * @param key
     *            a boolean key.
     * @param def
     *            a default value.
     * @return associated value if the key exists, default value otherwise.
     */
    public final long getLong(final String key, final long def)
    {
        synchronized (this)
        {
            long ret = 0;
            try
            {
                ret = Long.parseLong((String) records.get(key));
            }
            catch (final Exception e)
            {
                ret = def;
            }
            return ret;
        }
    }

    /**
     * Returns a list of strings composed of semi-columns
     * (";").
     * 
     * @param key
     *            the records key.
     * 
     * @return a list of strings, or null if the key does not exists.
     */
    public final Vector getList(final String key)
    {
        synchronized (this)
        {
            final String l = get(key);

            if (l == null)
            {
                return null;
            }
            return TextUtils.split(l, ";", '!');
        }
    }

    /**
     * Loads data from the RMS. If no data has been stored,
     * it does nothing.
     * 
     * @throws RecordStoreException
     *             if the record store does not exist or
     *             the data cannot be loaded.
     */
    public final void load()
            throws RecordStoreException
    {
        synchronized (this)
        {
            RecordStore store = null;

            try
            {
                store = RecordStore.openRecordStore(storeName, false);

                byte[] raw = null;

                RecordEnumeration re = null;

                try
                {
                    re = store.enumerateRecords(null, null, false);

                    if (re.hasNextElement())
                    {
                        raw = re.nextRecord();
                    }
                }
                catch (final Exception e)
                {
                    Logger.log(3, "RSS.load - Cannot load record store data: " + e);

                    throw e;
                }
                finally
                {
                    if (re != null)
                    {
                        re.destroy();
                        re = null;
                    }
                }

                if (raw != null)
                {
                    ByteArrayInputStream bais = null;
                    DataInputStream dis = null;

                    try
                    {
                        bais = new ByteArrayInputStream(raw);
                        dis = new DataInputStream(bais);

                        final int count = dis.readInt();

                        for (int i = 0; i < count; i++)
                        {
                            final String key = dis.readUTF();
                            final String value = dis.readUTF();

                            records.put(key, value);
                        }
                    }
                    catch (final Exception e)
                    {
                        Logger.log(3, "RSS.load - Cannot load record store data: " + e);

                        throw e;
                    }
                    finally
                    {
                        try
                        {
                            if (dis != null)
                            {
                                dis.close();
                            }
                        }
                        catch (final Exception e)
                        {
                            // do nothing
                        }

                        try
                        {
                            if (bais != null)
                            {
                                bais.close();
                            }
                        }
                        catch (final Exception e)
                        {
                            // do nothing
                        }

                        raw = null;
                    }

                }
            }
            catch (final RecordStoreNotFoundException rsnfe)
            {
                throw rsnfe;
            }
            catch (final RecordStoreException rse)
            {
                Logger.log(3, "RSS.load - Cannot load record store data: " + rse);

                throw rse;
            }
            catch (final Throwable t)
            {
                Logger.log(3, "RSS.load - Cannot load record store data: " + t);

                throw new RecordStoreException(t.toString());
            }
            finally
            {
                closeStore(store);
            }
        }
    }

    /**
     * Changes the value of this key.
     * 
     * @param key
     *            a nonnull key.
     * @param value
     *            a selection.
     */
    public final void putBoolean(final String key, final boolean value)
    {
        synchronized (this)
        {
            put(key, CommonUtil.booleanToString(value));
        }
    }

    /**
     * Changes the value of this key.
     * 
     * @param key
     *            a nonnull key.
     * @param value
     *            an int value.
     */
    public final void putInt(final String key, final int value)
    {
        synchronized (this)
        {
            put(key, Integer.toString(value));
        }
    }

    /**
     * Changes the value of this key.
     * 
     * @param key
     *            a nonnull key.
     * @param value
     *            a long value.
     */
    public final void putLong(final String key, final long value)
    {
        synchronized (this)
        {
            put(key, Long.toString(value));
        }
    }

    /**
     * Changes the value of this key.
     * 
     * @param key
     *            a nonnull, non empty key.
     * @param value
     *            a nonnull selection.
     */
    public final void put(final String key, final String value)
    {
        synchronized (this)
        {
            if ((key == null) || (value == null))
            {
                Logger.log(3, ">>>   RecordStoreService.put(" + key + ", " + value + ");");

                return;
            }

            records.put(key, value);
            dirty = true;
        }
    }

    /**
     * Forms a string compound of items separated by ";" (semicolons).
     * 
     * @param list
     */
    public final void putList(final String key, final Vector list)
    {
        synchronized (this)
        {
            if (list == null)
            {
                return;
            }

            final StringBuffer sb = new StringBuffer();

            if (list.size() > 0)
            {
                sb.append(list.elementAt(0));
            }

            for (int i = 1; i < list.size(); i++)
            {
                sb.append(";").append(list.elementAt(i));
            }

            put(key, sb.toString());
        }
    }

    /**
     * Saves the data in the RMS if something has changed. The
     * record store is deleted and all the data is rewritten.
     * 
     * @throws RecordStoreException
     *             if problems occur
     *             when saving the data.
     */
    public final void save()
            throws RecordStoreException
    {
        synchronized (this)
        {
            if (!dirty)
            {
                return;
            }

            try
            {
                Logger.log(0, "RSS.save - Attempting to delete record store...");
                RecordStore.deleteRecordStore(storeName);

            }
            catch (final RecordStoreNotFoundException rsnfe)
            {
                // silent!
            }
            catch (final RecordStoreException rse)
            {
                Logger.log(3, "RSS.save - failed to delete record store (before save): " + rse);

                throw rse;
            }

            if (records.size() <= 0)
            {
                return;
            }

            RecordStore store = null;

            try
            {
                Logger.log(0, "RSS.save - Attempting to open record store...");
                store = RecordStore.openRecordStore(storeName, true);
                writeRecords(store);

            }
            catch (final RecordStoreException rse)
            {
                Logger.log(3, "RSS.save - Cannot actually save record store data: " + rse);

                throw rse;
            }
            catch (final Throwable t)
            {
                Logger.log(3, "RSS.save - Cannot actually save record store data: " + t);

                throw new RecordStoreException(t.toString());
            }
            finally
            {
                closeStore(store);
            }

        }
    }

    /**
     * Closes the given record store, if any.
     * 
     * @param store
     */
    private static void closeStore(final RecordStore store)
    {
        if (store == null)
        {
            return;
        }

        try
        {
            Logger.log(0, "RSS.closeRS - Attempting to close record store...");
            store.closeRecordStore();
        }
        catch (final RecordStoreNotOpenException e)
        {
            // Ignore - already closed
        }
        catch (final RecordStoreException e)
        {
            Logger.log(3, "RSS.closeRS - Cannot close RS (or release RS resources): " + e);
        }
    }

    /**
     * Serializes the items of the hashtable and adds them
     * as a single record to the given store.
     */
    private void writeRecords(final RecordStore store)
            throws IOException, RecordStoreException
    {
        byte[] raw = null;

        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;

        try
        {
            try
            {
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);

                dos.writeInt(records.size());

                for (final Enumeration e = records.keys(); e.hasMoreElements();)
                {
                    final String key = (String) e.nextElement();
                    final String value = (String) records.get(key);

                    dos.writeUTF(key);
                    dos.writeUTF(value);
                }

                dos.close(); // required here
                raw = baos.toByteArray();

            }
            catch (final Exception e)
            {
                Logger.log(3, "RSS.cPV(" + storeName + ") - Error writing to BAOS...Suspect OOM: " + e);

                throw e;
            }
            finally
            {
                try
                {
                    if (dos != null)
                    {
                        dos.close();
                    }
                }
                catch (final Exception e)
                {
                    // silent
                }
                finally
                {
                    dos = null;
                }

                try
                {
                    if (baos != null)
                    {
                        baos.close();
                    }
                }
                catch (final Exception e)
                {
                    // silent
                }
                finally
                {
                    baos = null;
                }
            }
        }
        finally
        {
            if (raw != null)
            {
                store.addRecord(raw, 0, raw.length);

                Logger.log(0, "RSS.saveRecordStore - " + raw.length + " bytes saved");
            }
        }
    }

    public static void saveLanguage(int langIdx) {
		RecordStore store = null;
		try {
            String data = String.valueOf(langIdx);
           
            
   			store = RecordStore.openRecordStore("ROGERSLANGUAGE", true);
   			
   			if(store.getNumRecords() == 0) {
   				store.addRecord(data.getBytes(), 0, data.length());
   			} else {
   				store.setRecord(1, data.getBytes(), 0, data.length());
   			}
   			
   			
			store.closeRecordStore();

		} catch (Exception e) {
			closeStore(store);
		}
    }

 
	
	public static int loadLanguage() {
        ByteArrayInputStream bais = null;
		RecordStore store = null;
		
		try {
			store = RecordStore.openRecordStore("ROGERSLANGUAGE", false);
			if (store != null && store.getNumRecords() != 0) {
				byte raw[] = store.getRecord(1);
			
	            bais = new ByteArrayInputStream(raw);
	            
			}
			
			
		} catch (Exception e) { } finally { closeStore(store); }
		
		if(bais != null) {
			// stored as an ASCII digit
			return bais.read() - 48;
		} else {
			return -1;
		}
	}
}
