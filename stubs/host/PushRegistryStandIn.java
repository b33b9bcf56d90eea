/*
 * Stand-in for the phone's push registry (javax.microedition.io.PushRegistry, MIDP 2.0),
 * which MicroEmulator serves only as a no-op. Registered by PhoneHost.
 *
 * The registrations survive restarts as on a phone: they are kept in a text file named by
 * the system property "cellbackup.push" (default <user.home>/.cellbackup/push.txt), read on
 * every call and written after every change. One registration a line:
 *     alarm <midlet-class> <time in ms since 1970-01-01 00:00 UTC>
 *     connection <url> <midlet-class> <filter>
 * e.g. alarm com.example.Main 1797638400000
 *      connection sms://:5000 com.example.Main *
 * Connections named by MIDlet-Push-<n> in the descriptor are registered as well, as the
 * phone does on installation (not written to the file).
 *
 * listConnections(true) lists a connection while input waits for it: an sms://:<port>
 * connection while the SMS inbox (SmsInbox) holds a message for that port.
 * Starting the MIDlet when an alarm falls due is left to whoever runs the emulator.
 */
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.microemu.MIDletBridge;
import org.microemu.microedition.Implementation;
import org.microemu.microedition.io.PushRegistryDelegate;

public class PushRegistryStandIn implements PushRegistryDelegate, Implementation {

    public static final String FILE_PROPERTY = "cellbackup.push";

    /** midlet class -> alarm time */
    private final Map<String, Long> alarms = new LinkedHashMap<String, Long>();

    /** url -> {midlet class, filter} */
    private final Map<String, String[]> connections = new LinkedHashMap<String, String[]>();

    public synchronized void registerConnection(String connection, String midlet, String filter)
            throws ClassNotFoundException, IOException {
        load();
        String[] old = connections.get(connection);
        if (old != null && !old[0].equals(midlet)) {
            throw new IOException("connection already registered: " + connection);
        }
        connections.put(connection, new String[] { midlet, filter });
        save();
    }

    public synchronized boolean unregisterConnection(String connection) {
        load();
        if (connections.remove(connection) == null) {
            return false;
        }
        save();
        return true;
    }

    public synchronized String[] listConnections(boolean available) {
        load();
        addDescriptorConnections();
        List<String> list = new ArrayList<String>();
        for (String url : connections.keySet()) {
            if (!available || SmsInbox.hasMessage(url)) {
                list.add(url);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    public synchronized String getMIDlet(String connection) {
        String[] entry = entry(connection);
        return entry == null ? null : entry[0];
    }

    public synchronized String getFilter(String connection) {
        String[] entry = entry(connection);
        return entry == null ? null : entry[1];
    }

    public synchronized long registerAlarm(String midlet, long time) throws ClassNotFoundException {
        if (midlet == null) {
            throw new ClassNotFoundException("no MIDlet class");
        }
        load();
        Long previous = time == 0 ? alarms.remove(midlet) : alarms.put(midlet, Long.valueOf(time));
        save();
        return previous == null ? 0 : previous.longValue();
    }

    private String[] entry(String connection) {
        load();
        addDescriptorConnections();
        return connections.get(connection);
    }

    /** MIDlet-Push-<n>: <url>, <midlet class>, <filter> */
    private void addDescriptorConnections() {
        try {
            for (int n = 1;; n++) {
                String value = MIDletBridge.getAppProperty("MIDlet-Push-" + n);
                if (value == null) {
                    return;
                }
                String[] parts = value.split(",");
                if (parts.length == 3 && !connections.containsKey(parts[0].trim())) {
                    connections.put(parts[0].trim(), new String[] { parts[1].trim(), parts[2].trim() });
                }
            }
        } catch (RuntimeException e) {
            // no MIDlet running (no descriptor to read)
        }
    }

    private static File file() {
        String name = System.getProperty(FILE_PROPERTY);
        if (name == null) {
            name = System.getProperty("user.home") + File.separator + ".cellbackup" + File.separator + "push.txt";
        }
        return new File(name);
    }

    private void load() {
        alarms.clear();
        connections.clear();
        File file = file();
        if (!file.exists()) {
            return;
        }
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    String[] f = line.trim().split("\\s+");
                    if (f.length == 3 && f[0].equals("alarm")) {
                        alarms.put(f[1], Long.valueOf(f[2]));
                    } else if (f.length == 4 && f[0].equals("connection")) {
                        connections.put(f[1], new String[] { f[2], f[3] });
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("cannot read " + file + ": " + e);
        }
    }

    private void save() {
        File file = file();
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            try {
                for (Map.Entry<String, Long> a : alarms.entrySet()) {
                    out.write("alarm " + a.getKey() + " " + a.getValue() + "\n");
                }
                for (Map.Entry<String, String[]> c : connections.entrySet()) {
                    out.write("connection " + c.getKey() + " " + c.getValue()[0] + " " + c.getValue()[1] + "\n");
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("cannot write " + file + ": " + e);
        }
    }
}
