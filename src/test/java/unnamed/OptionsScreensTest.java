package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.IdentityHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The Options screens and the hidden debug settings, driven with the phone's keys on the program
 * as the README starts it: what each saves is shown again after a restart, and a value the
 * screens refuse is not stored.
 */
public class OptionsScreensTest {

    private EmulatedPhone phone;

    /** A registered phone on its main menu. */
    @Before
    public void setUp() throws Exception {
        phone = EmulatedPhone.start();
        phone.waitFor("Welcome!");
        phone.call("unnamed.AppState", "markSetupComplete", true);
        phone.call("unnamed.AppState", "commitChanges");
        restart();
    }

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    @Test
    public void dailyScheduleIsSavedAndShownAgain() throws Exception {
        open("2", "Automatic backup", "2", "Daily", "1", "Time:");
        // the time picker refuses 7 as the tens of minutes: the cursor stays, and 3 and 0 follow
        type("0", "9", "7", "3", "0");
        phone.press("SOFT2");
        phone.waitFor("Automatic backup has been scheduled.");
        phone.press("SOFT2");
        phone.waitFor("09:30");
        restart();
        open("2", "Automatic backup", "2", "09:30");
        assertEquals(1, phone.call("unnamed.AppData", "getAutoSyncSchedule"));
        assertEquals(34200000L, (Long) phone.call("unnamed.AppData", "getAutoSyncTime") % 43200000L);
    }

    @Test
    public void languageSwitchedToFrench() throws Exception {
        open("2", "Language", "4", "Fran\u00e7ais", "2", "Langue chang\u00e9e");
        phone.restart();
        phone.waitFor("Sauvegarder");
        assertEquals("fr", phone.call("unnamed.AppData", "getLanguage"));
    }

    @Test
    public void backupItemsSavedAndShownAgain() throws Exception {
        open("2", "Backup items", "5", "Items to back up");
        assertEquals("Contacts=true ", choices());
        phone.press("SELECT");
        for (int i = 0; i < 100 && !choices().equals("Contacts=false "); i++) {
            Thread.sleep(100); // the key is handled on the emulator's event thread
        }
        phone.press("SOFT2");
        phone.waitFor("Your choices have been saved.");
        restart();
        open("2", "Backup items", "5", "Items to back up");
        assertEquals("Contacts=false ", choices());
    }

    @Test
    public void debugLogTypeSavedAndAWrongOneRefused() throws Exception {
        phone.press("ASTERISK", "3", "3", "2");
        open("8", "Clean phonebook", "2", "Log levels", "3", "Log Type");
        type("1", "1", "1", "1"); // multi-tap: "0" becomes "01"
        phone.press("SOFT2");
        phone.waitFor("Log levels");
        assertEquals(1, phone.call("unnamed.AppData", "getLogType"));
        open("3", "Log Type");
        type("2"); // "1a": Integer.parseInt refuses it and no screen follows
        phone.press("SOFT2");
        phone.waitFor("Please wait");
        phone.press("SOFT1"); // Cancel shows the screen again
        phone.waitFor("Log Type");
        restart();
        phone.press("ASTERISK", "3", "3", "2");
        open("8", "Clean phonebook", "2", "Log levels", "3");
        assertTrue(phone.waitFor("Log Type").contains("Log Type\n1\n"));
        assertEquals(1, phone.call("unnamed.AppData", "getLogType"));
    }

    @Test
    public void letterTypedAgainAfterADeleteIsAdded() throws Exception {
        phone.press("ASTERISK", "3", "3", "2");
        open("8", "Clean phonebook", "2", "Server URLs", "1", "Server Url");
        // "a" on 2, "d" on 3, the "d" deleted, and 3 at once again: a new "d" after the "a"
        phone.press("2", "3");
        // the clear key goes straight to the display, past the queued keys: wait for them first
        phone.waitFor("socket://localhost:9090ad\n");
        DisplayAccess display = MIDletBridge.getMIDletAccess(phone.midlet()).getDisplayAccess();
        display.keyPressed(-8); // the clear key
        display.keyReleased(-8);
        type("3");
        phone.waitFor("socket://localhost:9090ad\n");
    }

    private void restart() throws Exception {
        phone.restart();
        phone.waitFor("Backup now");
    }

    /** Digits reach a field on release, after the softkeys: give them time. */
    private void type(String... keys) throws Exception {
        phone.press(keys);
        Thread.sleep(300);
    }

    /** Presses each key and waits for the text that follows it. */
    private void open(String... keysAndTexts) throws Exception {
        for (int i = 0; i < keysAndTexts.length; i += 2) {
            phone.press(keysAndTexts[i]);
            if (i + 1 < keysAndTexts.length) phone.waitFor(keysAndTexts[i + 1]);
        }
    }

    /** The check boxes (ChoiceItem) of the current screen as "label=checked ". */
    private String choices() throws Exception {
        StringBuilder s = new StringBuilder();
        collect(phone.view(), s, new IdentityHashMap<Object, Object>());
        return s.toString();
    }

    private static void collect(Object o, StringBuilder s, Map<Object, Object> seen) throws Exception {
        if (o == null || seen.put(o, o) != null) return;
        if (o.getClass().getName().equals("unnamed.ChoiceItem")) {
            s.append(o).append('=').append(o.getClass().getMethod("isSelected").invoke(o)).append(' ');
        } else if (o instanceof java.util.Vector) {
            for (Object e : (java.util.Vector<?>) o) collect(e, s, seen);
        } else if (o instanceof Object[]) {
            for (Object e : (Object[]) o) collect(e, s, seen);
        } else if (o.getClass().getName().startsWith("unnamed.")) {
            for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) continue;
                    f.setAccessible(true);
                    collect(f.get(o), s, seen);
                }
            }
        }
    }
}
