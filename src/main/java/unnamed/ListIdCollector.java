package unnamed;

import java.util.Vector;

import com.calnorix.cellbackup.j2me.AppState;

final class ListIdCollector implements SelectionListener {

    ListIdCollector(AppMidlet appMidlet) {
    }

    /**
     * Replaces AppState.selectedLogLevels with the Integer values of the selected items, in selection order.
     * With no selection it leaves an empty vector.
     */
    public final void onItemSelected(GroupData form) {
        AppState.selectedLogLevels = new Vector();
        
        Vector selected    = form.getSelectedItems();
        int    numSelected = selected.size();
        
        for (int i = 0; i < numSelected; i++) {
            ObjectItem item = (ObjectItem)selected.elementAt(i);
            Integer id = ((Integer)item.getValue()); 
            AppState.selectedLogLevels.addElement(id);
        }
    }
}
