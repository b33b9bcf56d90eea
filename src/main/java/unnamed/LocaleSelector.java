package unnamed;

/**
 * Reads the stored language choice at start-up (see Localization).
 */
final class LocaleSelector extends Localization {
}
