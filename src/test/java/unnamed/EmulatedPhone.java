package unnamed;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: starts the program in this JVM the way run.sh does (MicroEmulator, here headless with
 * the RMS in memory, the FileConnection and host.PhoneHost extensions, the descriptor as
 * --propertiesjad), presses the phone's buttons and reads what the current screen shows. The MIDlet's
 * classes come from MicroEmulator's MIDlet class loader, so the screen is read by reflection.
 */
public final class EmulatedPhone {

    /** The phone's own folder (deleted when the JVM ends): push.txt, sms-inbox/, contacts.txt. */
    public final File home;

    private EmulatedPhone(File home) {
        this.home = home;
    }

    /**
     * Starts CBMIDlet with cellbackup.jad, its values replaced by the given key/value pairs, and the
     * stand-ins' files (system properties cellbackup.push, .sms.inbox, .contacts) in a new folder.
     */
    public static EmulatedPhone start(String... jadValues) throws Exception {
        final File home = Files.createTempDirectory("phone").toFile();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                delete(home);
            }
        });
        System.setProperty("cellbackup.push", new File(home, "push.txt").getPath());
        System.setProperty("cellbackup.sms.inbox", new File(home, "sms-inbox").getPath());
        System.setProperty("cellbackup.contacts", new File(home, "contacts.txt").getPath());
        File jad = new File(home, "cellbackup.jad");
        StringBuilder text = new StringBuilder();
        for (String line : Files.readAllLines(new File("cellbackup.jad").toPath())) {
            for (int i = 0; i + 1 < jadValues.length; i += 2) {
                if (line.startsWith(jadValues[i] + ":")) line = jadValues[i] + ": " + jadValues[i + 1];
            }
            text.append(line).append('\n');
        }
        Files.write(jad.toPath(), text.toString().getBytes("ISO-8859-1"));
        MIDletBridge.setCurrentMIDlet(null);
        Headless.main(new String[] {"--logCallLocation", "false", "--impl", "org.microemu.cldc.file.FileSystem",
                "--impl", "host.PhoneHost", "com.calnorix.cellbackup.j2me.CBMIDlet", "--propertiesjad",
                jad.getPath()});
        EmulatedPhone phone = new EmulatedPhone(home);
        for (long end = System.currentTimeMillis() + 10000; phone.midlet() == null; Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the MIDlet did not start");
        }
        return phone;
    }

    public MIDlet midlet() {
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        return m != null && m.getClass().getName().endsWith("CBMIDlet") ? m : null;
    }

    public Displayable current() {
        MIDlet m = midlet();
        MIDletAccess access = m == null ? null : MIDletBridge.getMIDletAccess(m);
        return access == null || access.getDisplayAccess() == null ? null : access.getDisplayAccess().getCurrent();
    }

    /** The screen the program's canvas shows (its current view), or null. */
    public Object view() throws Exception {
        Displayable canvas = current();
        Class<?> screen = midlet().getClass().getClassLoader().loadClass("unnamed.GameScreen");
        if (!screen.isInstance(canvas)) return null;
        Field view = screen.getDeclaredField("currentScreen");
        view.setAccessible(true);
        return view.get(canvas);
    }

    /** Presses and releases buttons by their device names: SOFT1, SOFT2, UP, DOWN, SELECT, 0-9, ... */
    public void press(String... buttons) throws Exception {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        for (String name : buttons) {
            J2SEButton button = null;
            for (Object b : DeviceFactory.getDevice().getButtons()) {
                if (((J2SEButton) b).getName().equals(name)) button = (J2SEButton) b;
            }
            char c = name.length() == 1 ? name.charAt(0) : '\0';
            input.buttonPressed(button, c);
            input.buttonReleased(button, c);
            Thread.sleep(50);
        }
    }

    /** The texts of the current view (labels, text areas, menu entries) and the softkey labels. */
    public String text() throws Exception {
        StringBuilder text = new StringBuilder();
        Displayable d = current();
        if (d == null) return "";
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Collection<?>) commands.invoke(d)) {
            text.append(((Command) c).getLabel()).append('\n');
        }
        Class<?> widget = midlet().getClass().getClassLoader().loadClass("unnamed.LayoutItem");
        collect(view(), widget, text, new IdentityHashMap<Object, Object>());
        return text.toString();
    }

    /**
     * On the first start's welcome screen, stores what a registration stores, for an account that the
     * server stand-in with the data folder given knows, with the phone's contacts; returns the account's
     * folder on the server.
     */
    public File register(File data, String contacts) throws Exception {
        Files.write(new File(home, "contacts.txt").toPath(), contacts.getBytes("UTF-8"));
        waitFor("Welcome!");
        String user = (String) call("unnamed.AppData", "getDeviceId");
        java.util.Properties account = new java.util.Properties();
        account.setProperty("user", user);
        account.setProperty("pin", "1234");
        File file = new File(data, "accounts/" + user + "/account.properties");
        file.getParentFile().mkdirs();
        account.store(Files.newOutputStream(file.toPath()), null);
        call("unnamed.AppData", "setPin", "1234");
        call("unnamed.AppState", "markSetupComplete", true);
        call("unnamed.AppState", "commitChanges");
        return file.getParentFile();
    }

    /** Waits until the current view shows the given text; returns all of its text. */
    public String waitFor(String expected) throws Exception {
        String text = "";
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if ((text = text()).contains(expected)) return text;
        }
        throw new AssertionError("no \"" + expected + "\" on the screen; it shows:\n" + text);
    }

    /** Starts the MIDlet again in the same emulator: a new process on the phone, with the same RMS. */
    public void restart() throws Exception {
        MIDlet old = midlet();
        stop();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        for (long end = System.currentTimeMillis() + 10000; midlet() == null || midlet() == old; Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the MIDlet did not start again");
        }
    }

    /** Calls a static method of the running program's class (loaded by the MIDlet class loader). */
    public Object call(String className, String method, Object... args) throws Exception {
        for (Method m : midlet().getClass().getClassLoader().loadClass(className).getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) return m.invoke(null, args);
        }
        throw new NoSuchMethodException(className + "." + method);
    }

    /** Pauses and resumes the MIDlet as MicroEmulator does when its window is minimized and restored. */
    public void pause() {
        MIDletBridge.getMIDletAccess(midlet()).pauseApp();
    }

    public void resume() throws Exception {
        MIDletBridge.getMIDletAccess(midlet()).startApp();
    }

    /** Ends the MIDlet as the application manager would (destroyApp). */
    public void stop() throws Exception {
        MIDlet m = midlet();
        if (m != null) {
            MIDletAccess access = MIDletBridge.getMIDletAccess(m);
            access.destroyApp(true);
            MIDletBridge.notifyDestroyed();
        }
    }

    // Strings held by the view and its widgets (LayoutItem), their arrays and vectors.
    private static void collect(Object o, Class<?> widget, StringBuilder text, Map<Object, Object> seen) throws Exception {
        if (o == null || seen.put(o, o) != null || o instanceof Displayable) return;
        if (o instanceof String || o instanceof StringBuffer) {
            text.append(o).append('\n');
        } else if (o instanceof char[]) {
            text.append(new String((char[]) o).trim()).append('\n');
        } else if (o.getClass().isArray() && !o.getClass().getComponentType().isPrimitive()) {
            for (int i = 0; i < Array.getLength(o); i++) collect(Array.get(o, i), widget, text, seen);
        } else if (o instanceof java.util.Vector) {
            for (Object e : (java.util.Vector<?>) o) collect(e, widget, text, seen);
        } else if (widget.isInstance(o)) {
            for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) continue;
                    f.setAccessible(true);
                    collect(f.get(o), widget, text, seen);
                }
            }
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) delete(children[i]);
        f.delete();
    }
}
