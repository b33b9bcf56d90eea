package unnamed;

/**
 * A ChoiceField, the base of StepperItem.
 */
public abstract class SelectorBase extends NavigableListItem {
    public SelectorBase(final String[] items) {
        super(items);
    }
}
