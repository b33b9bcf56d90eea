package unnamed;

/**
 * The form of an OptionsScreen: its items stacked from top to bottom, the input widgets taking
 * the focus in turn.
 */
public final class OptionsList extends FlowLayout {
    private Payload owner = null;

    public OptionsList() {
        super();
    }

    /** The screen this list is the form of. */
    public void setActionTarget(final Payload owner) {
        this.owner = owner;
    }

    public Payload getActionTarget() {
        return owner;
    }

    public void addItem(final LayoutItem item) {
        place((Widget) item);
    }

    public void setItemSelected(final LayoutItem item, final boolean selected) {
        setChildAttached(item, selected);
    }

    public void layoutItems() {
        layout();
    }
}
