/*
 * Turns a group's selection into IDs in AppState: on every change a group reports, the Integer
 * data of its selected items goes, in item order, into a fresh Vector.
 */
package unnamed;

import java.util.Vector;

import com.calnorix.cellbackup.j2me.AppState;

/**
 * Selection listener that copies the Integer IDs of the selected items into AppState.selectedFileTypes.
 * On each selection change, AppState.selectedFileTypes is replaced by a new Vector that holds the IDs of the group's selected items.
 */
final class IdCollector implements SelectionListener {

    IdCollector(Controller owner) {}

    /** Handles selection changes by updating AppState selected IDs. */
    public final void onItemSelected(GroupData sourcePane) {
        // An empty selection yields an empty Vector, never a stale or null one.
        AppState.selectedFileTypes = new Vector();
        Vector selected = sourcePane.getSelectedItems();
        int count = selected.size();
        for (int i = 0; i < count; ++i) {
            ChoiceItem item = (ChoiceItem)selected.elementAt(i);
            Integer id = (Integer)item.getData();
            AppState.selectedFileTypes.addElement(id);
        }
    }
}
