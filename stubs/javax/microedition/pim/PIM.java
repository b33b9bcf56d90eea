/*
 * Stand-in for the device's JSR-75 PIM API (javax.microedition.pim), which no package
 * registry serves. Only the members the MIDlet calls, with the JSR-75 constant values.
 * The contact list behind it is kept in a plain text file: see TextFileContactList.
 */
package javax.microedition.pim;

public abstract class PIM {

    public static final int CONTACT_LIST = 1;
    public static final int EVENT_LIST = 2;
    public static final int TODO_LIST = 3;

    public static final int READ_ONLY = 1;
    public static final int WRITE_ONLY = 2;
    public static final int READ_WRITE = 3;

    private static PIM instance;

    protected PIM() {
    }

    public static synchronized PIM getInstance() {
        if (instance == null) {
            instance = new TextFilePIM();
        }
        return instance;
    }

    public abstract PIMList openPIMList(int pimListType, int mode) throws PIMException;

    public abstract String[] supportedSerialFormats(int pimListType);
}
