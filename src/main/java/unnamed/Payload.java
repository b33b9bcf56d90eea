package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A SoftkeyScreen with softkey slots, the action processor as listener, items stacked from top to
 * bottom and the hidden key sequences.
 */
public class Payload extends SoftkeyScreen {
    /** A screen with the header image at the top. */
    public Payload() {
        super();
    }

    /** A screen without header, on the given background image. */
    public Payload(final Image background, final int align) {
        super(background, align);
    }

    /** Sets softkey slot 0 (left), 1 (middle) or 2 (right) to the label and action id. */
    public final void addCommand(final String label, final int slot, final int actionId) {
        setSoftkey(label, slot, actionId);
    }

    /** Softkey presses and the hidden key sequences go to the processor. */
    public final void attachLayout(final ActionProcessor processor) {
        setListener(processor);
    }

    /** Runs the action id as if its softkey was pressed. */
    public final void selectItem(final int actionId) {
        fireKey(actionId);
    }

    public final void completeSequenceA() {
        notifyShown();
    }

    public final void completeSequenceB() {
        notifyHidden();
    }

    public final void completeSequenceC() {
        notifyPaused();
    }

    /** The canvas lays the screen out through start, which screens with a list extend. */
    public void layout() {
        start();
    }

    public void start() {
        super.layout();
    }

    public final void addPanel(final LayoutItem panel, final boolean selected) {
        appendItem((Widget) panel, selected);
    }

    public final void showPanel(final LayoutItem panel, final boolean attached) {
        setChildAttached(panel, attached);
    }

    public final void addKeyHandler(final KeyHandler handler) {
        addKeyListener(handler);
    }

    public final void addCommandHandler(final CommandHandler handler) {
        addCommandListener(handler);
    }

    /** Adds an item below the others. */
    public void addItem(final LayoutItem item) {
        place((Widget) item);
    }

    /** Adds an item below the others that takes the focus in turn when selected is true. */
    public void addItemSelected(final LayoutItem item, final boolean selected) {
        place((Widget) item);
        setChildAttached(item, selected);
    }

    public final void setState(final int actionId) {
        fireKey(actionId);
    }
}
