package unnamed;

import com.calnorix.cellbackup.j2me.AppLifecycle;
import com.calnorix.cellbackup.j2me.Settings;

/**
 * Stores the option value at the chosen index in Settings.selectedValue. The constructor argument
 * is not kept.
 */
final class ArrayIndexListener implements SelectionListener {
    ArrayIndexListener(ItemSource itemSource) {
    }

    @Override
    public final void select(SelectionEvent selectionEvent) {
        int n;
        Settings.selectedValue = n = AppLifecycle.optionValues[selectionEvent.getSelectedIndex()];
    }
}
