package unnamed;

/**
 * The language chosen on the language menu, kept in its own record store so that the next start
 * picks its message bundle: 1 = English, 2 = French, 3 = Spanish.
 */
class Localization {

    static void setLanguage(int language) {
        RecordStoreService.saveLanguage(language);
    }

    /** @return the stored choice, or -1 when none is stored */
    static int getLanguageChoice() {
        return RecordStoreService.loadLanguage();
    }
}
