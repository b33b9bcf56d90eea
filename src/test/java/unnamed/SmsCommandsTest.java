package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import server.BackupServer;

/**
 * SMS commands as ActionProcessor.readPendingMessages handles them when the phone starts the program
 * for a message in the inbox (push-registry and SMS stand-ins): an unknown text ends the program with
 * no change, sync backs up to the server stand-in, destroycontacts empties the contacts and clears the
 * account (the next start is a first start), destroyall also empties the phone's file system.
 */
public class SmsCommandsTest {

    private static final String CONTACTS = "NAME:Doe;John;;;\nTEL;MOBILE:5550100\n\nNAME:Roe;Jane;;;\nTEL;HOME:5550199\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Ends the program, puts the text in the inbox and starts it; waits until it has read the message and ended. */
    private static void sms(EmulatedPhone phone, String text) throws Exception {
        File message = new File(phone.home, "sms-inbox/5000");
        message.getParentFile().mkdirs();
        phone.stop();
        Files.write(message.toPath(), text.getBytes("UTF-8"));
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        for (long end = System.currentTimeMillis() + 20000; message.exists() || phone.midlet() != null; Thread.sleep(50)) {
            assertTrue("the program did not end by itself", System.currentTimeMillis() < end);
        }
    }

    @Test
    public void unknownTextExitsWithNoChangeAndSyncBacksUp() throws Exception {
        final File data = tmp.newFolder("server");
        final BackupServer server = new BackupServer(data);
        final ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> server.accept(listener)).start();
        EmulatedPhone phone = EmulatedPhone.start("ServerURL", "socket://localhost:" + listener.getLocalPort());
        try {
            File user = phone.register(data, CONTACTS);
            sms(phone, "hello");
            assertTrue(!new File(user, "contacts").exists());
            assertEquals(CONTACTS, new String(Files.readAllBytes(new File(phone.home, "contacts.txt").toPath()), "UTF-8"));
            sms(phone, "sync");
            assertEquals(2, new File(user, "contacts").list().length);
            phone.restart();
            phone.waitFor("Backup now");
        } finally {
            listener.close();
            phone.stop();
        }
    }

    @Test
    public void destroyContactsThenDestroyAll() throws Exception {
        File root = new File(tmp.getRoot(), ".microemulator/filesystem/c/Photos");
        root.mkdirs();
        System.setProperty("user.home", tmp.getRoot().getPath());
        File photo = new File(root, "a.jpg");
        Files.write(photo.toPath(), "photo".getBytes("UTF-8"));
        EmulatedPhone phone = EmulatedPhone.start();
        try {
            phone.register(tmp.newFolder("server"), CONTACTS);
            sms(phone, "destroycontacts");
            assertEquals("", new String(Files.readAllBytes(new File(phone.home, "contacts.txt").toPath()), "UTF-8").trim());
            assertTrue("files are kept", photo.exists());
            phone.restart();
            phone.register(tmp.getRoot(), CONTACTS);
            sms(phone, "destroyall");
            assertEquals("", new String(Files.readAllBytes(new File(phone.home, "contacts.txt").toPath()), "UTF-8").trim());
            assertTrue("files are deleted", !photo.exists());
            phone.restart();
            phone.waitFor("Welcome!");
        } finally {
            phone.stop();
        }
    }
}
