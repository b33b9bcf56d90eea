package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Loads a message bundle with Strings and reads its texts by id through Strings, Messages and
 * StringTable.
 */
public class MessageBundleTest {

    @Test
    public void readsTextsById() {
        Strings.load("/test_messages.properties");

        assertEquals("Contacts", Strings.getString(2));
        assertEquals("Backup now", Messages.getText(90));
        assertEquals("First line\nsecond line", StringTable.getString(15));
        assertEquals("Back up Contacts", StringTable.getString(16));
        assertArrayEquals(new String[] { "Backup now", "Options", "" },
                StringTable.getStrings(new int[] { 90, 91, 999 }));
    }

    @Test
    public void loadingAnotherBundleReplacesTheTexts() {
        Strings.load("/test_messages.properties");
        StringTable.loadBundle("/test_messages_fr.properties");

        assertEquals("Contacts", Messages.getText(2));
        assertEquals("Sauvegarder", Messages.getText(90));
        assertEquals("", Messages.getText(91));
        // A backslash at the end of a CR LF line continues the value on the next line.
        assertEquals("Sauvegarder les contacts", Messages.getText(17));
    }
}
