/*
 * Stand-in for the device's JSR-75 PIM API (javax.microedition.pim): the phone's PIM,
 * which offers one contact list (kept by TextFileContactList). Event and to-do lists
 * are not offered.
 */
package javax.microedition.pim;

class TextFilePIM extends PIM {

    private static final String[] CONTACT_FORMATS = { "VCARD/2.1" };

    public PIMList openPIMList(int pimListType, int mode) throws PIMException {
        if (mode != READ_ONLY && mode != WRITE_ONLY && mode != READ_WRITE) {
            throw new IllegalArgumentException("invalid mode " + mode);
        }
        if (pimListType == CONTACT_LIST) {
            return new TextFileContactList(mode);
        }
        if (pimListType == EVENT_LIST || pimListType == TODO_LIST) {
            throw new PIMException("list type not supported: " + pimListType, PIMException.FEATURE_NOT_SUPPORTED);
        }
        throw new IllegalArgumentException("invalid list type " + pimListType);
    }

    public String[] supportedSerialFormats(int pimListType) {
        if (pimListType == CONTACT_LIST) {
            return (String[]) CONTACT_FORMATS.clone();
        }
        if (pimListType == EVENT_LIST || pimListType == TODO_LIST) {
            return new String[0];
        }
        throw new IllegalArgumentException("invalid list type " + pimListType);
    }
}
