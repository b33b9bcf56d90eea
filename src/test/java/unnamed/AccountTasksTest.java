/*
 * Runs registration, PIN change and check-in through a real ActionProcessor against a BackupServer
 * listening on a free loopback port, inside a MicroEmulator device that has no window. setUp
 * builds that device once per JVM, starts the server's accept loop on a daemon thread, installs a
 * SettingsLoadTest.Host as the emulator bridge, fills its descriptor and calls start, which
 * reloads settings, messages and images and makes a new processor. Tests set the static InputState
 * entries, then call press, which fires a softkey action and polls until the shown text matches.
 * They then check the shown softkeys and the account.properties file the server wrote.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.DisplayComponent;
import org.microemu.MIDletBridge;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import com.calnorix.cellbackup.j2me.InputState;

import server.BackupServer;

/**
 * Registration, change of PIN and check-in against the backup-server stand-in on loopback, run as
 * the program runs them: the processor runs the action (ActionThread), which starts the task, and
 * the task reports back to the processor, which shows the result.
 */
public class AccountTasksTest {
    /**
     * Each test gets a new directory, deleted after it, so accounts written by the server never
     * carry over to the next test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The server's data root; account() reads the account file from under it.
     */
    private File data;
    private ServerSocket listener;
    /**
     * Replaced by every start(), so press, shownText and softkey always act on the latest
     * processor.
     */
    private ActionProcessor processor;

    /** MicroEmulator's device without a window (what its Headless launcher sets up). */
    static void headlessDevice() {
        // DeviceFactory holds the device statically for the whole JVM, so the device is built only
        // on the first call and later calls return here.
        if (DeviceFactory.getDevice() != null)
            return;
        final DisplayComponent component = new NoUiDisplayComponent();
        final InputMethod input = new J2SEInputMethod();
        final FontManager fonts = new J2SEFontManager();
        J2SEDevice device = new J2SEDevice();
        // The anonymous context hands the same input, font and display objects to device.init on
        // every call; the display is built with this context.
        device.init(new EmulatorContext() {
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            // getClass() here is the anonymous context class, so names are resolved through its
            // class loader; a leading "/" makes them absolute.
            public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        });
        // Once installed, getDevice no longer returns null, so the guard above skips every later
        // build.
        DeviceFactory.setDevice(device);
    }

    @Before
    public void setUp() throws Exception {
        headlessDevice();
        data = temp.newFolder("server");
        final BackupServer server = new BackupServer(data);
        // Port 0 lets the system choose a free port, with a backlog of 5, bound to loopback only;
        // the chosen port goes into ServerURL below.
        listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // A daemon thread, so a server still blocked in accept does not keep the JVM alive after
        // the tests.
        Thread accept = new Thread(() -> server.accept(listener));
        accept.setDaemon(true);
        accept.start();

        SettingsLoadTest.Host host = new SettingsLoadTest.Host();
        // The host's record store is initialised with the host before the bridge points at it.
        host.rms.init(host);
        MIDletBridge.setMicroEmulator(host);
        host.descriptor.put("ServerURL", "socket://localhost:" + listener.getLocalPort());
        host.descriptor.put("PHONE_NUMBER", "5550100");
        host.descriptor.put("DEVICE_NAME", "TestPhone");
        host.descriptor.put("LANGUAGE", "en");
        host.descriptor.put("MIDlet-Version", "1.0.0");
        host.descriptor.put("PLATFORMREQUEST_SUPPORTED", "no");
        // start reads the descriptor, so every entry must be put before this call.
        start();
        // The chained assignment sets all four shared entry fields to null, so a test never
        // inherits entries left by an earlier one.
        InputState.phoneNumber = InputState.pin = InputState.confirmPin = InputState.currentPin = null;
    }

    @After
    public void tearDown() throws Exception {
        // Closing the listener frees the port; the accept thread is a daemon and is not joined.
        listener.close();
    }

    /** A start: the settings from RMS (or the descriptor), the texts and images, the processor. */
    private void start() throws Exception {
        SettingsLoadTest.newProcess();
        SettingsLoadTest.TestMidlet midlet = new SettingsLoadTest.TestMidlet();
        // Descriptor properties are loaded before the record store, and the language they yield
        // picks the message file, for example "en" gives "/message_en.properties".
        AppData.loadInitialJadProperties(midlet);
        AppData.loadFromRms(midlet);
        Messages.load("/message_" + AppData.getLanguage() + ".properties");
        AppData.loadImages();
        // A new processor on each start, as on a new launch; the one from before is no longer
        // used.
        processor = new ActionProcessor();
        processor.setMidlet(midlet);
    }

    /** Runs the action as its softkey does and waits until the processor shows the given text. */
    private void press(int action, int text) throws Exception {
        // The expected text is looked up by id in the loaded messages, so the check follows the
        // current language's wording.
        press(action, Messages.getText(text));
    }

    private void press(int action, String expected) throws Exception {
        // The action's result is shown from another thread, so the text must be polled for, not
        // read at once.
        processor.onSoftkey(action);
        // Up to 200 waits of 50 ms, about 10 seconds, stopping as soon as the text matches; after
        // a timeout the assertion below reports the last text shown.
        for (int i = 0; i < 200 && !expected.equals(shownText()); i++)
            Thread.sleep(50);
        assertEquals(expected, shownText());
    }

    private String shownText() {
        // With no screen shown yet this gives null, and expected.equals(null) is false, so polling
        // continues.
        Payload screen = processor.currentScreen;
        return screen == null ? null : textOf(screen);
    }

    private static String textOf(ScreenContainer container) {
        // Depth-first over the children: the first ItemCursor with non-empty text wins, nested
        // containers are searched in order, other children are skipped, and null comes back if
        // none has text.
        for (Enumeration e = container.getChildren(); e.hasMoreElements();) {
            Object child = e.nextElement();
            String text = child instanceof ItemCursor ? ((ItemCursor) child).getText()
                    : child instanceof ScreenContainer ? textOf((ScreenContainer) child) : null;
            if (text != null && text.length() > 0)
                return text;
        }
        return null;
    }

    /** The action the shown screen's softkey (0 left, 2 right) leads to. */
    private int softkey(int slot) throws Exception {
        // softkeys is a private field, so reflection is used; Field.get throws
        // IllegalArgumentException when the shown screen is not a SoftkeyScreen.
        java.lang.reflect.Field softkeys = SoftkeyScreen.class.getDeclaredField("softkeys");
        softkeys.setAccessible(true);
        return ((ActionCommand[]) softkeys.get(processor.currentScreen))[slot].getId();
    }

    private Properties account() throws Exception {
        File file = new File(data, "accounts/000015550100/account.properties");
        Properties p = new Properties();
        // A missing file leaves the Properties empty, so getProperty gives null instead of
        // throwing.
        if (file.exists())
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
            }
        return p;
    }

    private void register(String pin) throws Exception {
        // PIN and confirmation are set equal so the match check passes;
        // refusedEntriesShowTheirMessage sets them apart.
        InputState.pin = InputState.confirmPin = pin;
        press(7, 22);
    }

    @Test
    public void registersThenChangesThePinAndAWrongCurrentPinIsRefused() throws Exception {
        register("1234");
        assertEquals("1234", account().getProperty("pin"));
        assertEquals("5550100", account().getProperty("phone"));
        assertEquals("TestPhone", account().getProperty("device"));
        assertEquals("en", account().getProperty("language"));
        assertEquals(1001, softkey(0));
        assertEquals(20, softkey(2));

        // The next start goes to the main menu, with the account's PIN.
        start();
        // After a fresh start the settings come back from the record store, so the registration
        // persisted.
        assertFalse(AppState.isSetupRequired());
        assertEquals("1234", AppData.getPin());

        InputState.currentPin = "1234";
        InputState.pin = InputState.confirmPin = "5678";
        press(42, 20);
        assertEquals("5678", account().getProperty("pin"));
        assertEquals(21, softkey(0));

        // The current PIN is still "1234" while the server now holds "5678", so this change is
        // refused and the stored PIN stays "5678".
        InputState.currentPin = "1234";
        InputState.pin = InputState.confirmPin = "2468";
        press(42, 58);
        assertEquals(40, softkey(0));
        assertEquals("5678", account().getProperty("pin"));

        start();
        assertEquals("5678", AppData.getPin());
    }

    /** Cancel on the wait screen of a registration the server does not answer leads back to the phone number. */
    @Test
    public void cancelledRegistrationLeadsBackToThePhoneNumber() throws Exception {
        // No thread accepts on this socket, so a request sent to it never gets an answer and the
        // wait screen stays up until cancelled.
        ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        try {
            AppData.setServerUrl("socket://localhost:" + silent.getLocalPort());
            InputState.pin = InputState.confirmPin = "1234";
            press(7, 132);
            press(2, 129);
            assertEquals(4, softkey(0));
        } finally {
            // Closed in finally so the port is freed even when an assertion fails.
            silent.close();
        }
    }

    /** The server's sheet, given on registration and again on each check-in, sets the file types. */
    @Test
    public void checkInAppliesTheServersDeviceSheet() throws Exception {
        register("1234");
        FileType photos = (FileType) AppData.getFileTypes().get(Integer.valueOf(11));
        assertEquals("Photos/", photos.getDefaultDirs().nextElement());

        File sheet = new File(data, "devicesheet.txt");
        // The sheet gives photos two dirs joined by "^" and the extensions "jpg heic", which the
        // assertions after the restart read back in that order.
        Files.write(sheet.toPath(), ("data.items.photos\nphotos:0:Pictures/^DCIM/:jpg heic\n"
                + "data.items.music\nmusic:0:Music/:mp3\n").getBytes("ISO-8859-1"));
        AppData.setDoContacts(false);
        // run() executes the check-in on the test thread, so it has finished before start()
        // reloads the stored file types.
        new CheckInTask(AppState.getDeviceId(), AppState.getPin(), AppState.getPhoneNumber(),
                AppState.getDeviceName(), AppState.getLanguage(), AppState.getAppVersion(),
                AppState.getTimeMillis(), AppState.getFlags(), processor).run();

        start();
        assertNull(AppData.getFileTypes().get(Integer.valueOf(8)));
        photos = (FileType) AppData.getFileTypes().get(Integer.valueOf(11));
        Enumeration dirs = photos.getDefaultDirs();
        assertEquals("Pictures/", dirs.nextElement());
        assertEquals("DCIM/", dirs.nextElement());
        assertEquals("heic", photos.getExtensions().elementAt(1));
    }

    /** The checks before the request: each shows its message, leads back to its field and sends nothing. */
    @Test
    public void refusedEntriesShowTheirMessage() throws Exception {
        InputState.phoneNumber = "555123";
        press(9, 39);
        assertEquals(4, softkey(2));

        InputState.pin = "1234";
        InputState.confirmPin = "1243";
        press(7, 37);
        assertEquals(4, softkey(2));

        InputState.pin = "12";
        // PIN "12" is short; the server folder has no accounts directory afterwards, so none of
        // the three refused entries reached the server.
        press(115, 36);
        assertEquals(5, softkey(2));

        assertFalse(new File(data, "accounts").exists());

        // An account the server holds with another PIN: the server's explanation is shown.
        register("1234");
        // After registering "1234", a restart and a second registration with "4321" are answered
        // by the server with its own message, shown word for word.
        start();
        InputState.pin = InputState.confirmPin = "4321";
        press(7, "Account 000015550100 exists with another PIN");
        assertEquals(3, softkey(0));
        assertEquals("1234", account().getProperty("pin"));
    }
}
