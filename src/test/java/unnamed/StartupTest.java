package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Start-up as the README starts the program (CBMIDlet in MicroEmulator with cellbackup.jad): the
 * welcome screen on an empty RMS; the main menu once an account is stored, its entries moved with
 * Up/Down and opened with Select, the program going on after a pause and resume; Exit ends the MIDlet.
 */
public class StartupTest {

    @Test
    public void firstStartShowsTheWelcomeScreen() throws Exception {
        EmulatedPhone phone = EmulatedPhone.start();
        try {
            String screen = phone.waitFor("Welcome!");
            assertTrue(screen, screen.contains("Next") && screen.contains("Exit"));
        } finally {
            phone.stop();
        }
    }

    @Test
    public void withAnAccountStartUpEndsOnTheMainMenu() throws Exception {
        EmulatedPhone phone = EmulatedPhone.start();
        try {
            phone.waitFor("Welcome!");
            // what a successful registration stores (RegistrationTask)
            phone.call("unnamed.AppState", "markSetupComplete", true);
            phone.call("unnamed.AppState", "commitChanges");
            phone.restart();
            String menu = phone.waitFor("Backup now");
            assertTrue(menu, menu.contains("Options") && menu.contains("Help") && menu.contains("About"));
            phone.press("DOWN", "DOWN", "UP", "SELECT");
            phone.waitFor("Registration info");
            phone.pause();
            phone.resume();
            assertTrue(phone.text().contains("Registration info"));
            phone.press("SOFT1");
            phone.waitFor("Backup now");
            phone.press("SOFT1");
            for (long end = System.currentTimeMillis() + 5000; phone.midlet() != null && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
            assertNull("Exit ends the MIDlet", phone.midlet());
        } finally {
            phone.stop();
        }
    }
}
