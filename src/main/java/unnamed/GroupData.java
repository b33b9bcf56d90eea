/*
 * Keeps an ordered list of GroupItem objects for a choice group, together with a selection mode
 * and a list of SelectionListener objects. In mode 0 at most one item stays selected: adding a
 * selected item or toggling an item first clears all selections. toggleItem is the only method
 * that notifies listeners, and it passes this group so they can call getSelectedItems; addItem and
 * setSelection change selection silently. Each added item is told the group's mode and is linked
 * back to the group.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Selection model/backstore for choice groups.
 * Holds items, selection mode, and listeners. Provides add/toggle/selection and getters.
 */
public final class GroupData implements ActionListener, ItemList {

    /** Underlying items for the group. */
    private Vector items;

    /**
     * 0 = single selection, 1 = multiple selection
     */
    private int mode;

    /** Selection listeners notified on change. */
    private Vector listeners;

    /**
     * Construct a single-selection group.
     */
    public GroupData() {
        this.items = new Vector();
        this.listeners = new Vector();
        this.mode = 0;
    }

    /**
     * Construct a multiple-selection group.
     *
     * @param mode ignored; the group always uses mode 1
     */
    public GroupData(int mode) {
        this.items = new Vector();
        this.listeners = new Vector();
        this.mode = 1;
    }

    /**
     * Adds a choice item, maintaining single-selection semantics in single-selection mode.
     *
     * @param item choice item to add
     */
    public final void addItem(GroupItem item) {
        // thisPos is the size before insertion, so the bounds test below always appends; a list of
        // 3 items gets the new one at index 3.
        int thisPos = items.size();
        if (this.mode == 0) {
            if (item.isSelected()) {
                // Only an incoming selected item clears the others; adding an unselected item in
                // mode 0 leaves the current choice in place.
                this.clearSelection();
            }
        }

        item.setSelectionMode(this.mode);
        if (thisPos < 0 || thisPos >= this.items.size()) {
            this.items.addElement(item);
        } else {
            this.items.insertElementAt(item, thisPos);
        }

        item.setGroup(this);
    }

    /**
     * Registers a selection listener.
     */
    public final void addListener(SelectionListener listener) {
        this.listeners.addElement(listener);
    }

    /**
     * Returns the item at the given index, or null if out of range.
     */
    public final GroupItem getItem(int index) {
        return index >= 0 && index <= this.items.size() - 1 ? (GroupItem)this.items.elementAt(index) : null;
    }

    /** Returns total number of items. */
    public final int getItemCount() {
        return this.items.size();
    }

    /** Returns index of the first selected item or -1. */
    public final int getFirstSelectedIndex() {
        for(int i = 0; i < this.items.size(); ++i) {
            if (((GroupItem)this.items.elementAt(i)).isSelected()) {
                return i;
            }
        }

        return -1;
    }

    /** Returns selected items (single or multiple depending on mode). */
    public final Vector getSelectedItems() {
        Vector result = new Vector();
        Enumeration enumeration = this.items.elements();

        while(enumeration.hasMoreElements()) {
            GroupItem item;
            if ((item = (GroupItem)enumeration.nextElement()).isSelected()) {
                result.addElement(item);
            }
        }

        return result;
    }

    /** Clears all selections. */
    private void clearSelection() {
        for(int i = 0; i < this.items.size(); ++i) {
            ((GroupItem)this.items.elementAt(i)).setSelected(false);
        }

    }

    /** Toggles the item with the given label and notifies listeners if such an item was found. */
    public final void toggleItem(String itemToToggle) {
        GroupItem changed = null;
        int count = this.items.size();

        for(int i = 0; i < count; ++i) {
            GroupItem item;
            // Only the first item whose label matches is changed, because the loop breaks on it.
            if ((item = (GroupItem)this.items.elementAt(i)).getLabel().equals(itemToToggle)) {
                if (this.mode == 0) {
                    // Clearing happens before the item's state is read, so the flip acts on the
                    // cleared state.
                    this.clearSelection();
                }

                item.setSelected(!item.isSelected());
                changed = item;
                break;
            }
        }

        // Listeners hear nothing when no label matched, and each one gets this group itself as the
        // source.
        if (changed != null) {
            Enumeration enumeration = this.listeners.elements();

            while(enumeration.hasMoreElements()) {
                ((SelectionListener)enumeration.nextElement()).onItemSelected(this);
            }
        }

    }

    /** Applies a selection mask to the group items; in single-selection mode the first true entry wins. */
    public final void setSelection(boolean[] selection) {
        // Only the overlap of mask and items is applied; with 5 items and a 3-entry mask, items 3
        // and 4 keep their state.
        int count = Math.min(selection.length, items.size());

        for (int i = 0; i < count; ++i) {
            GroupItem item = (GroupItem)this.items.elementAt(i);
            if (this.mode == 0) {
                // In mode 0, items before the first true entry are set false, then the first true
                // entry clears everything, selects its item and stops; mask {false, true, true}
                // selects only item 1.
                if (selection[i]) {
                    this.clearSelection();
                    item.setSelected(true);
                    return;
                }

                item.setSelected(selection[i]);
            } else {
                item.setSelected(selection[i]);
            }
        }

    }

    // The ActionListener and ItemList members, and short forms of the getters above.

    /** FIRE on a row of the group toggles the item with that label. */
    public final void perform(String text) {
        toggleItem(text);
    }

    public final int getCount() {
        return getItemCount();
    }

    public final int size() {
        return getItemCount();
    }

    public final GroupItem getItemName(int index) {
        return getItem(index);
    }

    public final void selectItem(String label) {
        toggleItem(label);
    }

    public final int getSelectedIndex() {
        return getFirstSelectedIndex();
    }

    public final int findSelectedIndex() {
        return getFirstSelectedIndex();
    }
}
