/*
 * Stand-in for the phone's SMS reception (JSR-120 sms:// connections), which MicroEmulator
 * lacks: the GCF scheme "sms", registered by PhoneHost. Only server connections
 * (sms://:<port>) are served, and they only receive.
 *
 * Incoming messages are files in an inbox folder named by the system property
 * "cellbackup.sms.inbox" (default <user.home>/.cellbackup/sms-inbox), one file a message:
 *   - file name  <port>[@<sender>][.<anything>], e.g. 5000, 5000.1.txt, 5000@+15550100.txt
 *                (files whose name does not start with a port number are ignored);
 *   - content    the message text, UTF-8; one line break at its end is dropped;
 *   - timestamp  the file's modification time; address sms://<sender> (null without one).
 * receive() takes the oldest message for the connection's port (by modification time, then
 * name) and deletes its file; with none there it waits until one arrives or the connection
 * is closed.
 */
package host;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.Files;
import java.util.Date;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectorAdapter;

public class SmsInbox extends ConnectorAdapter {

    public static final String INBOX_PROPERTY = "cellbackup.sms.inbox";

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        int port = serverPort(name);
        if (port < 0) {
            throw new ConnectionNotFoundException("only sms://:<port> connections are served: " + name);
        }
        return new SmsConnection(port);
    }

    /** Whether the inbox holds a message for the port of this sms://:<port> url. */
    static boolean hasMessage(String url) {
        int port = serverPort(url);
        return port >= 0 && oldest(port) != null;
    }

    /** The port of an sms://:<port>[;params] url, or -1 for any other url. */
    private static int serverPort(String url) {
        if (url == null || !url.startsWith("sms://:")) {
            return -1;
        }
        int end = url.indexOf(';');
        try {
            return Integer.parseInt(url.substring(7, end < 0 ? url.length() : end));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static File inbox() {
        String name = System.getProperty(INBOX_PROPERTY);
        if (name == null) {
            name = System.getProperty("user.home") + File.separator + ".cellbackup" + File.separator + "sms-inbox";
        }
        return new File(name);
    }

    /** The leading digits of a file name, or -1. */
    private static int portOf(String name) {
        int i = 0;
        while (i < name.length() && Character.isDigit(name.charAt(i))) {
            i++;
        }
        if (i == 0 || i > 9 || (i < name.length() && name.charAt(i) != '.' && name.charAt(i) != '@')) {
            return -1;
        }
        return Integer.parseInt(name.substring(0, i));
    }

    private static File oldest(int port) {
        File[] files = inbox().listFiles();
        File oldest = null;
        if (files != null) {
            for (File f : files) {
                if (!f.isFile() || portOf(f.getName()) != port) {
                    continue;
                }
                if (oldest == null || f.lastModified() < oldest.lastModified()
                        || (f.lastModified() == oldest.lastModified() && f.getName().compareTo(oldest.getName()) < 0)) {
                    oldest = f;
                }
            }
        }
        return oldest;
    }

    /** Takes the oldest message for the port out of the inbox, or returns null. */
    private static synchronized Message take(int port) throws IOException {
        File f = oldest(port);
        if (f == null) {
            return null;
        }
        String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
        if (text.endsWith("\r\n")) {
            text = text.substring(0, text.length() - 2);
        } else if (text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
        }
        String name = f.getName();
        String address = null;
        int at = name.indexOf('@');
        if (at >= 0) {
            int dot = name.indexOf('.', at);
            address = "sms://" + name.substring(at + 1, dot < 0 ? name.length() : dot);
        }
        Date timestamp = new Date(f.lastModified());
        if (!f.delete()) {
            throw new IOException("cannot remove " + f);
        }
        return new InboxMessage(address, timestamp, text);
    }

    private static class SmsConnection implements MessageConnection {

        private final int port;

        private volatile boolean closed;

        SmsConnection(int port) {
            this.port = port;
        }

        public Message receive() throws IOException {
            while (!closed) {
                Message m = take(port);
                if (m != null) {
                    return m;
                }
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
            throw new InterruptedIOException("connection closed");
        }

        public void close() {
            closed = true;
        }
    }

    private static class InboxMessage implements TextMessage {

        private final String address;

        private final Date timestamp;

        private final String text;

        InboxMessage(String address, Date timestamp, String text) {
            this.address = address;
            this.timestamp = timestamp;
            this.text = text;
        }

        public String getAddress() {
            return address;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        public String getPayloadText() {
            return text;
        }
    }
}
