/*
 * Runs Backup now end to end, starting with CheckInTask, while the test thread waits on a latch.
 * setUp points the contacts file (system property cellbackup.contacts) at a temporary file and
 * starts a BackupServer on loopback. It swaps DeviceFactory's device for a proxy that does
 * nothing, registers MicroEmulator's FileSystem over a temporary root and loads settings that
 * include a PIN. It also writes the server-side account, so check-in is accepted without
 * registering. Tests compare the server's contact .properties and files/11 and files/12 .bin files
 * with the phone's contacts file and file root. tearDown undoes the static changes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.io.file.FileSystemRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;
import org.microemu.cldc.file.FileSystem;
import org.microemu.cldc.file.FileSystemRegistryDelegate;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.microedition.ImplFactory;

import com.calnorix.cellbackup.j2me.AppLifecycle;

import server.BackupServer;

/**
 * Backup now as the program chains it: CheckInTask, then (ActionProcessor) the contact sync
 * (PhonebookSource) and the file sync (FileSyncTask), unattended, against the server stand-in
 * on loopback, with the PIM stand-in's contacts file and a temporary FileConnection root.
 */
public class BackupNowTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ServerSocket listener;
    /**
     * Built before FileSystem registration; setListener on it receives the end of each backup
     * chain.
     */
    private ActionProcessor processor;
    /**
     * The device in place before setUp, put back in tearDown so later tests keep their device.
     */
    private Device device;
    /**
     * data is the server's root, root the FileConnection root (put writes under root/c/), contacts
     * the phone's contact file.
     */
    private File data, root, contacts;

    @Before
    public void setUp() throws Exception {
        data = tmp.newFolder("server");
        root = tmp.newFolder("fs");
        contacts = new File(tmp.getRoot(), "contacts.txt");
        // Set before any contact code runs, and cleared in tearDown.
        System.setProperty("cellbackup.contacts", contacts.getPath());
        final BackupServer server = new BackupServer(data);
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> server.accept(listener));
        accept.setDaemon(true);
        accept.start();

        // No screen: a device whose every part does nothing (the processor builds a canvas).
        device = DeviceFactory.getDevice();
        // DeviceFactory keeps the device in a private static field; the proxy answers every call
        // with nothing, 0 or false.
        setStatic(DeviceFactory.class, "device", nothing(Device.class));
        // The program's one processor exists before the file system, which takes it when its class loads.
        processor = new ActionProcessor();
        SettingsLoadTest.Host host = new SettingsLoadTest.Host();
        host.rms.init(host);
        MIDletBridge.setMicroEmulator(host);
        Map<String, String> fs = new HashMap<String, String>();
        // fsRoot maps the file system onto the temporary folder, so the sync reads and writes real
        // files there.
        fs.put("fsRoot", root.getPath());
        new FileSystem().registerImplementation(fs);
        // FileSystemRegistry keeps the registry of the first registration in this JVM: take this one.
        setStatic(FileSystemRegistry.class, "impl",
                ImplFactory.getImplementation(FileSystemRegistry.class, FileSystemRegistryDelegate.class));
        host.descriptor.put("ServerURL", "socket://localhost:" + listener.getLocalPort());
        host.descriptor.put("PHONE_NUMBER", "5550100");
        // With a PIN in the descriptor the settings load as an existing account, and check-in uses
        // "1234".
        host.descriptor.put("PIN", "1234");
        host.descriptor.put("DEVICE_NAME", "TestPhone");
        host.descriptor.put("LANGUAGE", "en");
        host.descriptor.put("MIDlet-Version", "1.0.0");
        // AppData's private static store is replaced by a new PropertyStore before loading, so
        // settings are read from this test's host.
        java.lang.reflect.Field store = AppData.class.getDeclaredField("store");
        store.setAccessible(true);
        store.set(null, new PropertyStore("cb_rms_prim"));
        SettingsLoadTest.TestMidlet midlet = new SettingsLoadTest.TestMidlet();
        AppData.loadInitialJadProperties(midlet);
        AppData.loadFromRms(midlet);

        // The account exists on the server (registration is its own job).
        Properties account = new Properties();
        // The account directory is named by the device id, the same id CheckInTask sends, with the
        // same PIN.
        account.setProperty("user", AppData.getDeviceId());
        account.setProperty("pin", "1234");
        File file = new File(data, "accounts/" + AppData.getDeviceId() + "/account.properties");
        file.getParentFile().mkdirs();
        store(account, file);

        // Backup items: contacts, photos and music.
        AppState.setContactsSelected(true);
        // Item selections are static, shared by every test in the JVM, so tearDown clears them
        // again.
        AppLifecycle.PHOTOS.setSelected(true);
        AppLifecycle.MUSIC.setSelected(true);
        AppState.setUnattended(true);
    }

    @After
    public void tearDown() throws Exception {
        listener.close();
        AppLifecycle.PHOTOS.setSelected(false);
        AppLifecycle.MUSIC.setSelected(false);
        AppState.setUnattended(false);
        setStatic(DeviceFactory.class, "device", device);
        System.clearProperty("cellbackup.contacts");
    }

    /**
     * Reflection with setAccessible sets private static fields; the null target is ignored for
     * statics.
     */
    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** An object of the interface whose methods do nothing and return nothing-objects, 0 or false. */
    static Object nothing(Class<?> type) {
        // Methods returning an interface get another such proxy, built only when called; boolean
        // gives false, other non-void primitives a boxed 0, everything else null.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, m, args) -> {
            Class<?> r = m == null ? Object.class : m.getReturnType(); // null while the proxy class loads
            if (r.isInterface())
                return nothing(r);
            return r == boolean.class ? Boolean.FALSE : r.isPrimitive() && r != void.class ? (Object) 0 : null;
        });
    }

    /** Starts the check-in as the progress screen does and waits for the chain's end. */
    private void backupNow() throws Exception {
        // Counted down once, by the listener's exit, when the processor ends the chain.
        final CountDownLatch done = new CountDownLatch(1);
        // Replaced on each call, so a second backupNow in one test waits on its own latch.
        processor.setListener(new StartupTask() {
            public void initialize(ProgressMonitor progress) { }
            public void exit() { done.countDown(); }
        });
        // start, unlike the run() in AccountTasksTest, runs the chain off the test thread, which
        // then blocks on the latch.
        new CheckInTask(AppState.getDeviceId(), AppState.getPin(), AppState.getPhoneNumber(),
                AppState.getDeviceName(), AppState.getLanguage(), AppState.getAppVersion(),
                AppState.getTimeMillis(), AppState.getFlags(), processor).start();
        // await returns false after 20 seconds without exit, failing the test.
        assertTrue("backup did not end", done.await(20, TimeUnit.SECONDS));
    }

    private byte[] put(String path, int size) throws IOException {
        byte[] content = new byte[size];
        // Random is seeded with the size, so content depends only on size; the sizes used in each
        // test differ, so each file's bytes differ.
        new java.util.Random(size).nextBytes(content);
        File f = new File(root, "c/" + path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content);
        return content;
    }

    /**
     * try-with-resources closes the stream even if store throws.
     */
    private static void store(Properties p, File file) throws IOException {
        try (java.io.OutputStream out = Files.newOutputStream(file.toPath())) {
            p.store(out, null);
        }
    }

    private static String[] names(File dir, String suffix) {
        String[] list = dir.list((d, n) -> n.endsWith(suffix));
        // list returns null for a missing directory, counted here as zero files.
        return list == null ? new String[0] : list;
    }

    @Test
    public void backupSendsContactsAndFilesAndTheNextBackupRestoresThem() throws Exception {
        // Three contacts separated by blank lines, none with a UID, so each is new to the server.
        Files.write(contacts.toPath(), ("NAME:Doe;John;;;\nTEL;MOBILE:5550100\n\nNAME:Roe;Jane;;;\n"
                + "EMAIL;HOME:jane@example.com\n\nNAME:Poe;Ann;;;\nTEL;HOME:5550102\n").getBytes("UTF-8"));
        byte[] a = put("Photos/a.jpg", 3000), b = put("Photos/b.png", 500);
        byte[] x = put("Music/x.mp3", 7000), y = put("Music/y.m4a", 1200);

        // The first contact sync is a full one; one that changed no contact on the phone ends that.
        assertTrue(AppData.needsFullContactSync());
        backupNow();
        File account = new File(data, "accounts/" + AppData.getDeviceId());
        // Three contacts, and the two photos and two music files land in files/11 and files/12,
        // one .bin per file.
        assertEquals(3, names(new File(account, "contacts"), ".properties").length);
        assertEquals(2, names(new File(account, "files/11"), ".bin").length);
        assertEquals(2, names(new File(account, "files/12"), ".bin").length);
        // Nothing came back to the phone.
        assertEquals(0, AppData.getNumContactsAdded());
        assertEquals(0, AppLifecycle.PHOTOS.getNumAdded());
        assertFalse(AppData.needsFullContactSync());

        // The phone loses its contacts and files; the next backup brings them back.
        Files.write(contacts.toPath(), new byte[0]);
        for (String p : new String[] { "Photos/a.jpg", "Photos/b.png", "Music/x.mp3", "Music/y.m4a" })
            assertTrue(new File(root, "c/" + p).delete());
        backupNow();
        String phonebook = new String(Files.readAllBytes(contacts.toPath()), "UTF-8");
        assertTrue(phonebook, phonebook.contains("NAME:Doe;John") && phonebook.contains("jane@example.com")
                && phonebook.contains("TEL;HOME:5550102"));
        assertArrayEquals(a, Files.readAllBytes(new File(root, "c/Photos/a.jpg").toPath()));
        assertArrayEquals(b, Files.readAllBytes(new File(root, "c/Photos/b.png").toPath()));
        assertArrayEquals(x, Files.readAllBytes(new File(root, "c/Music/x.mp3").toPath()));
        assertArrayEquals(y, Files.readAllBytes(new File(root, "c/Music/y.m4a").toPath()));
        assertEquals(3, AppData.getNumContactsAdded());
        assertTrue(AppData.needsFullContactSync());
        assertEquals(2, AppLifecycle.PHOTOS.getNumAdded());
        assertEquals(2, AppLifecycle.MUSIC.getNumAdded());
        // The summary: title, then "Added:", "Deleted:" and "Updated:" each over its counts.
        String[] summary = ActionProcessor.buildSummaryText().split("\n");
        // The added line must be three comma-separated counts starting 3, 2, 2: three contacts,
        // two photos, two music files.
        assertTrue(summary[2], summary[2].matches("3 [^,]*, 2 [^,]*, 2 [^,]*"));
        assertTrue(summary[4] + summary[6], summary[4].startsWith("0 ") && summary[6].startsWith("0 "));
        // The server keeps the restored contacts under the phone's new ids (the acknowledgement).
        for (String id : names(new File(account, "contacts"), ".properties"))
            assertTrue(id, phonebook.contains("UID:" + id.replace(".properties", "") + "\n"));
    }

    @Test
    public void aRestoredContactWithAFieldThePhoneHasNoPlaceForKeepsItsOtherFields() throws Exception {
        // A server contact with id 7 and fields f0, f2, f13 and f17; the phone's contact file
        // starts empty, so the backup must add it.
        Properties ann = new Properties();
        ann.setProperty("id", "7");
        ann.setProperty("f0", "Ann");
        ann.setProperty("f2", "Poe");
        ann.setProperty("f13", "ann.example.com"); // protocol field 13: no device field
        ann.setProperty("f17", "5550103");
        File dir = new File(data, "accounts/" + AppData.getDeviceId() + "/contacts");
        dir.mkdirs();
        store(ann, new File(dir, "7.properties"));
        Files.write(contacts.toPath(), new byte[0]);

        backupNow();
        String phonebook = new String(Files.readAllBytes(contacts.toPath()), "UTF-8");
        // The contact is still added, with its name and number, though field 13 has no place on
        // the phone.
        assertTrue(phonebook, phonebook.contains("NAME:Poe;Ann") && phonebook.contains("TEL;HOME:5550103"));
        assertEquals(1, AppData.getNumContactsAdded());
    }

    /** The server's updates as the contact sync applies them (Jsr75Phonebook.updateContact). */
    @Test
    public void updatesKeepTheContactsOtherValues() throws Exception {
        // Two contacts with UIDs 11 and 12, which the ContactBook ids below refer to.
        Files.write(contacts.toPath(), ("UID:11\nNAME:Doe;John;;;\nTEL;MOBILE:5550101\nTEL;HOME:5550102\n"
                + "TEL;HOME:5550103\n\nUID:12\nNAME:Roe;Jane;;;\nADDR;HOME:;;1 Main St;Springfield;;;\n")
                .getBytes("UTF-8"));
        // Device properties are given as newline-separated key and value lines; the finally block
        // sets both back to false so later tests are unaffected.
        AppData.parseDeviceProperties("cap_deleteandaddfields\ntrue\ncap_fillinblankaddressfields\ntrue");
        try {
            Jsr75Phonebook phonebook = PhonebookProvider.getPhonebook();
            // The phonebook is opened and its mappings set up before updateContact is called.
            phonebook.open();
            phonebook.initMappings();
            // John loses his mobile number; his two home numbers stay.
            ContactBook john = new ContactBook();
            john.setContactId(11);
            john.putEntry(0x1L, "John");
            john.putEntry(0x4L, "Doe");
            john.putEntry(0x20000L, "5550102");
            assertTrue(phonebook.updateContact(john));
            // Jane, whose address has empty parts, gains a mobile number.
            ContactBook jane = new ContactBook();
            jane.setContactId(12);
            jane.putEntry(0x1L, "Jane");
            jane.putEntry(0x4L, "Roe");
            jane.putEntry(0x80L, "1 Main St");
            jane.putEntry(0x100L, "Springfield");
            jane.putEntry(0x200000L, "5550104");
            assertTrue(phonebook.updateContact(jane));
            phonebook.close();
        } finally {
            AppData.parseDeviceProperties("cap_deleteandaddfields\nfalse\ncap_fillinblankaddressfields\nfalse");
        }
        String phonebook = new String(Files.readAllBytes(contacts.toPath()), "UTF-8");
        // The dropped number is gone while every other value of each contact stays.
        assertTrue(phonebook, !phonebook.contains("5550101") && phonebook.contains("TEL;HOME:5550102")
                && phonebook.contains("TEL;HOME:5550103") && phonebook.contains("TEL;MOBILE:5550104"));
    }

    @Test
    public void onlyTheChosenItemsAreSentAndAFailedCheckInSendsNothing() throws Exception {
        // One contact, one photo and one music file of 100 bytes each.
        Files.write(contacts.toPath(), "NAME:Doe;John;;;\n".getBytes("UTF-8"));
        put("Photos/a.jpg", 100);
        put("Music/x.mp3", 100);
        File account = new File(data, "accounts/" + AppData.getDeviceId());

        // Contacts unchosen: check-in goes straight to the files.
        AppState.setContactsSelected(false);
        AppLifecycle.MUSIC.setSelected(false);
        backupNow();
        assertEquals(0, names(new File(account, "contacts"), ".properties").length);
        assertEquals(1, names(new File(account, "files/11"), ".bin").length);
        // With contacts and music unchosen, only the photo reaches the server.
        assertEquals(0, names(new File(account, "files/12"), ".bin").length);

        // A refused check-in (wrong PIN) ends the run before anything is sent.
        AppState.setContactsSelected(true);
        AppLifecycle.MUSIC.setSelected(true);
        // The account file is rewritten with only pin "9999", so the check-in with "1234" is
        // refused.
        Properties p = new Properties();
        p.setProperty("pin", "9999");
        store(p, new File(account, "account.properties"));
        backupNow();
        // Although contacts and music are chosen again, the refused check-in sends nothing.
        assertEquals(0, names(new File(account, "contacts"), ".properties").length);
        assertEquals(0, names(new File(account, "files/12"), ".bin").length);
    }
}
