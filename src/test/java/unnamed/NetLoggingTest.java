package unnamed;

import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.After;
import org.junit.Test;

import com.calnorix.cellbackup.j2me.NetLogger;

/**
 * Network logging: with log type 2 each Log line goes through NetLogger as one syslog datagram
 * (MicroEmulator's datagram:// connection, in-process). The code names port 514; the listener here
 * takes a free loopback port through NetLogger's host-and-port entry.
 */
public class NetLoggingTest {

    @After
    public void tearDown() {
        Log.configure(true, 0, null);
    }

    private static String receive(DatagramSocket listener) throws Exception {
        DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
        listener.receive(p);
        return new String(p.getData(), 0, p.getLength());
    }

    @Test
    public void eachLineIsOneSyslogDatagramWhileNetLoggingIsOn() throws Exception {
        DatagramSocket listener = new DatagramSocket(0, InetAddress.getByName("localhost"));
        listener.setSoTimeout(2000);
        try {
            NetLogger netLogger = new NetLogger();
            netLogger.connect("CB:5550100", "localhost", listener.getLocalPort());
            Log.configure(true, 2, netLogger);
            Log.log(1, "first line");
            String line = receive(listener);
            assertTrue(line, line.matches("<182>[A-Z][a-z]{2} \\d\\d \\d\\d:\\d\\d:\\d\\d CB:5550100: "
                    + "\\[INFO \\] \\{[^}]*\\} first line   \\(mem \\d+/\\d+\\)"));

            // Switched off (log type 0, as *17 does), lines stay on the console only.
            Log.configure(true, 0, null);
            Log.log(1, "console only");
            Log.configure(true, 2, netLogger);
            Log.log(3, "after");
            line = receive(listener);
            assertTrue(line, line.indexOf("[ERROR] ") > 0 && line.indexOf("} after") > 0);
        } finally {
            listener.close();
        }
    }
}
