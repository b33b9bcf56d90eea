package unnamed;

/**
 * ChoiceField under the name ActionThread uses.
 */
public abstract class NavigableListItem extends ChoiceField {
    public NavigableListItem(final String[] items) {
        super(items);
    }
}
