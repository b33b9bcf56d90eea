package unnamed;

/**
 * ChoiceField under the name StepperItem extends.
 */
public abstract class SelectorBase extends NavigableListItem {
    public SelectorBase(final String[] items) {
        super(items);
    }
}
