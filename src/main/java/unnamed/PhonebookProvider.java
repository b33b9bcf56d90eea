/*
 * Keeps one shared phonebook module, built when the class initializes, and lets callers read or
 * rebuild it under a common lock. createPhonebook tries candidate classes in a fixed order and
 * keeps the first one that instantiates and casts to Jsr75Phonebook; reset cancels the old module
 * before replacing it.
 */
package unnamed;

public final class PhonebookProvider {

    /**
     * Guards both reading and swapping current.
     */
    private static Object lock = new Object();
    /**
     * Null when no candidate could be loaded; hasPhonebook reports that case.
     */
    private static Jsr75Phonebook     current           = createPhonebook();

    public static Jsr75Phonebook getPhonebook() {
        Jsr75Phonebook retVal = null;
        synchronized (lock) {
            retVal = current;
        }
        return retVal;
    }

    public static boolean hasPhonebook() {
        Jsr75Phonebook retVal = null;
        synchronized (lock) {
            retVal = current;
        }
        return (retVal != null);
    }

    /**
     * Cancel and replacement happen in one hold of the lock, so getPhonebook waits until the new
     * module is set; the new one may be null.
     */
    public static void reset() {
        synchronized (lock) {
            if (current != null) {
                current.cancel();
            }
            current = createPhonebook();
        }
    }

    /**
     * These are compile-time String constants, so they are usable from createPhonebook even though
     * current is initialized above them.
     */
    private static final String PB_MODULE_MOTO = "com.calnorix.j2me.phonebook.impl.MotoPhonebookModule";

    private static final String PB_MODULE_IDEN =  "com.calnorix.j2me.phonebook.impl.IdenPhonebookModule";

    private static final String PHONE_CLASS = "com.motorola.phonebook.PhoneBookRecord";

    private static final String IDEN_CLASS = "com.motorola.iden.udm.UDM";

    private static final String PB_MODULE_DEFAULT = "com.calnorix.j2me.phonebook.impl.TestPhonebookModule";

    // tries each phonebook module in turn until one can be instantiated
    private static Jsr75Phonebook createPhonebook() {
        Jsr75Phonebook phonebook = null;

        try {
            // Probing the platform class only logs on failure; the module load below is still
            // attempted.
            Class.forName("javax.microedition.pim.Contact");
        } catch (ClassNotFoundException ex) {
            Logger.log(0, "Cannot load Phonebook class " +
                    "[javax.microedition.pim.Contact]: " + ex.toString());
        }

        try {
            // Any Throwable here, including a failed cast, is logged and leaves phonebook null so
            // the next candidate is tried.
            Class module = Class.forName("unnamed.Jsr75Phonebook");
            Object instance = module.newInstance();
            phonebook = (Jsr75Phonebook)instance;
        } catch (Throwable t) {
            Logger.log(0, "Cannot load PhonebookModule " +
                    "[com.calnorix.j2me.phonebook.impl.Jsr75PhonebookModule]: " + t.toString());
            phonebook = null;
        }

        // Each fallback runs only when every earlier candidate failed.
        if (phonebook == null) {
            try {
                Class.forName(PHONE_CLASS);
            } catch (ClassNotFoundException ex) {
                Logger.log(0, "Cannot load Phonebook class " +
                        "[" + PHONE_CLASS + "]: " + ex.toString());
            }
            Logger.log(0, "Load Moto Class");
            try {
                Class module = Class.forName(PB_MODULE_MOTO);
                Object instance = module.newInstance();
                phonebook = (Jsr75Phonebook)instance;
            } catch (Throwable t) {
                Logger.log(0, "Cannot load PhonebookModule " +
                        "[" + PB_MODULE_MOTO + "]: " + t.toString());
                phonebook = null;
            }
        }

        if (phonebook == null) {
            try {
                Class.forName(IDEN_CLASS);
            } catch (ClassNotFoundException ex) {
                Logger.log(0, "Cannot load Phonebook class " +
                        "[" + IDEN_CLASS + "]: " + ex.toString());
            }
            try {
                Class module = Class.forName(PB_MODULE_IDEN);
                Object instance = module.newInstance();
                phonebook = (Jsr75Phonebook)instance;
            } catch (Throwable t) {
                Logger.log(0, "Cannot load PhonebookModule " +
                        "[" + PB_MODULE_IDEN + "]: " + t.toString());
                phonebook = null;
            }
        }

        // The last fallback has no platform class to probe first.
        if (phonebook == null) {
            try {
                Class module = Class.forName(PB_MODULE_DEFAULT);
                Object instance = module.newInstance();
                phonebook = (Jsr75Phonebook)instance;
            } catch (Throwable t) {
                Logger.log(0, "Cannot load PhonebookModule " +
                        "[" + PB_MODULE_DEFAULT + "]: " + t.toString());
                phonebook = null;
            }
        }

        // Null when all four candidates failed.
        return phonebook;
    }
}
