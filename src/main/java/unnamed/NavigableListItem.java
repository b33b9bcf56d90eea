package unnamed;

/**
 * A ChoiceField: one of a list of texts, stepped through with LEFT and RIGHT.
 */
public abstract class NavigableListItem extends ChoiceField {
    public NavigableListItem(final String[] items) {
        super(items);
    }
}
