package unnamed;

/**
 * Told the field each time a stepper's selected index changes.
 */
interface CountHandler {
    void apply(ChoiceField field);
}
