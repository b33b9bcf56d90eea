/*
 * Checks that start-up settings come from the application descriptor on a first start and from the
 * saved RMS record on later starts. Host stands in for MicroEmulator with a descriptor table and
 * an in-memory record store. Before each test, setUp installs Host through MIDletBridge, then
 * newProcess clears AppData's static state. A restart is simulated by calling newProcess and then
 * start, in that order, so that only the record store carries anything over. storedRecord decodes
 * the saved settings record straight from RMS, so the test can check what was written.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Loads the settings the way start-up does (AppData.loadInitialJadProperties, AppData.loadFromRms): the
 * descriptor's values on a first start, the values saved in RMS on the next one.
 */
public class SettingsLoadTest {

    /** MicroEmulator's host side: the descriptor and an RMS kept in memory (--rms memory). */
    static final class Host implements MicroEmulator {
        /**
         * Read through getAppProperty, which gives null for an absent key; the tests change
         * entries between starts to show which source wins.
         */
        final Hashtable<String, String> descriptor = new Hashtable<String, String>();
        /**
         * Unusable until init(host) runs in setUp.
         */
        final MemoryRecordStoreManager rms = new MemoryRecordStoreManager();

        public RecordStoreManager getRecordStoreManager() { return rms; }
        public Launcher getLauncher() { return null; }
        public String getAppProperty(String key) { return descriptor.get(key); }
        public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
        public void notifyDestroyed(MIDletContext context) { }
        public void destroyMIDletContext(MIDletContext context) { }
        public int checkPermission(String permission) { return 1; }
        public boolean platformRequest(String url) { return false; }
    }

    static final class TestMidlet extends MIDlet {
        protected void startApp() { }
        protected void pauseApp() { }
        protected void destroyApp(boolean unconditional) { }
    }

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        host.rms.init(host);
        // Installs this host, so the MIDP calls made by AppData and by storedRecord reach this
        // descriptor and this in-memory store.
        MIDletBridge.setMicroEmulator(host);
        // AppData's statics outlive a test in the same JVM, so every test starts from cleared
        // state.
        newProcess();
    }

    /** A new start begins with nothing in memory: only RMS survives. */
    static void newProcess() throws Exception {
        // Replaces AppData's private static store with an empty one named like the record store
        // that storedRecord opens; nothing stays cached in memory.
        Field store = AppData.class.getDeclaredField("store");
        store.setAccessible(true);
        store.set(null, new PropertyStore("cb_rms_prim"));
        // Clears the capability table, so after a restart any capability must come back from RMS.
        Field caps = AppData.class.getDeclaredField("capFlags");
        caps.setAccessible(true);
        ((Hashtable<?, ?>) caps.get(null)).clear();
        AppState.setNeedsSetup(false);
        AppState.setResetRequired(false);
    }

    private MIDlet start() {
        MIDlet midlet = new TestMidlet();
        // The descriptor is applied first and RMS second; the second-start assertions expect the
        // saved values to win.
        AppData.loadInitialJadProperties(midlet);
        AppData.loadFromRms(midlet);
        return midlet;
    }

    /** The settings record as RMS holds it: int count, then count UTF key/value pairs. */
    private static Hashtable<String, String> storedRecord() throws Exception {
        // Passing false means the store is not created, so opening fails if nothing was committed.
        RecordStore rs = RecordStore.openRecordStore("cb_rms_prim", false);
        try {
            // All settings must sit in a single record.
            assertEquals(1, rs.getNumRecords());
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(re.nextRecord()));
            Hashtable<String, String> values = new Hashtable<String, String>();
            // The count read first bounds the loop; a count of zero or less gives an empty table.
            for (int n = in.readInt(); n > 0; n--) {
                // Java evaluates arguments left to right, so the key is read before its value.
                values.put(in.readUTF(), in.readUTF());
            }
            return values;
        } finally {
            rs.closeRecordStore();
        }
    }

    @Test
    public void firstStartTakesTheDescriptorThenTheNextStartTakesRms() throws Exception {
        host.descriptor.put("ServerURL", "socket://localhost:4000");
        host.descriptor.put("DEVICE_NAME", "TestPhone");
        host.descriptor.put("PHONE_NUMBER", "+1 555-0100");
        host.descriptor.put("PIN", "1234");
        host.descriptor.put("LANGUAGE", "fr");
        host.descriptor.put("SMS_PORT", "16000");
        host.descriptor.put("LOGGER_URL", "localhost");
        host.descriptor.put("NET_LOGGING", "true");
        host.descriptor.put("MIDlet-Version", "1.0.1");

        // First start: no store yet, so setup is needed and the descriptor's values are used.
        start();
        assertTrue(AppState.isSetupRequired());
        assertFalse(AppState.isRecordStoreCorrupted());
        assertEquals("socket://localhost:4000", AppState.getServerUrl());
        assertEquals("TestPhone", AppData.getDeviceName());
        // The descriptor's "+1 555-0100" is expected back as "15550100", with the plus sign, space
        // and hyphen dropped.
        assertEquals("15550100", AppData.getPhoneNumber());
        assertEquals("1234", AppData.getPin());
        assertEquals("fr", AppData.getLanguage());
        assertEquals("16000", AppData.getSmsPort());
        // NET_LOGGING "true" is expected to give log mode 2.
        assertEquals(2, AppData.getLogMode());
        assertEquals("localhost", AppData.getNetLogTarget());
        assertEquals("1.0.1", AppState.getAppVersion());

        // The account is created: setup is complete and the settings are saved.
        AppState.markSetupComplete(true);
        // Writes the record that storedRecord reads back below.
        AppState.commitChanges();

        Hashtable<String, String> record = storedRecord();
        String storedPin = record.get("PIN");
        assertNotNull(storedPin);
        // The PIN is not stored as plain text; XOR with the same key passed to SecUtils.xor
        // recovers "1234".
        assertFalse("1234".equals(storedPin));
        assertEquals("1234", SecUtils.xor(storedPin, "%secretkey"));
        // The saved key is PHONENUMBER, not the descriptor's PHONE_NUMBER.
        assertEquals("15550100", record.get("PHONENUMBER"));

        // Next start, with other descriptor values: the saved ones are used.
        host.descriptor.put("ServerURL", "socket://localhost:5000");
        host.descriptor.put("PIN", "9999");
        host.descriptor.put("LANGUAGE", "en");
        host.descriptor.put("NET_LOGGING", "false");
        newProcess();
        // Set before loading, so the assertion after start shows that a stored account clears it.
        AppState.setNeedsSetup(true);
        start();
        assertFalse(AppState.isSetupRequired());
        assertFalse(AppState.isRecordStoreCorrupted());
        // Still port 4000, not the new descriptor's 5000, because the saved value is used.
        assertEquals("socket://localhost:4000", AppState.getServerUrl());
        assertEquals("1234", AppData.getPin());
        assertEquals("15550100", AppState.getPhoneNumber());
        assertEquals("fr", AppData.getLanguage());
        // Still 2 although the descriptor now says NET_LOGGING false.
        assertEquals(2, AppData.getLogMode());
    }

    @Test
    public void theDeviceSheetsCapabilitiesAreKeptForTheNextStart() throws Exception {
        host.descriptor.put("ServerURL", "socket://localhost:4000");
        host.descriptor.put("DEVICE_NAME", "TestPhone");
        start();
        // The account is created with the server's device sheet.
        AppState.setDeviceSheet("cap_fullsynconly\ntrue\ncap_fillinblankaddressfields\ntrue\n"
                + "cap_updateinsteadofadd\ntrue\ncap_skiptitleinname\ntrue\n");
        // Setup is marked complete after the sheet is set, so the commit saves the capabilities.
        AppState.markSetupComplete(true);
        AppState.commitChanges();

        // A new start with an unchanged descriptor; the capabilities can only come from RMS.
        newProcess();
        start();
        assertTrue(AppData.isCapabilityEnabled("cap_fullsynconly"));
        assertTrue(AppData.isCapabilityEnabled("cap_fillinblankaddressfields"));
        assertTrue(AppData.isCapabilityEnabled("cap_updateinsteadofadd"));
        assertTrue(AppData.isCapabilityEnabled("cap_skiptitleinname"));
        // A capability the sheet never named reads as disabled.
        assertFalse(AppData.isCapabilityEnabled("cap_deleteandaddtel"));
    }
}
