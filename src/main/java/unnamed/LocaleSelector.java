package unnamed;

/**
 * The stored language choice as start-up reads it.
 */
final class LocaleSelector extends Localization {
}
