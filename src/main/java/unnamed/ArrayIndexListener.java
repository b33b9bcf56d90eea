package unnamed;

import com.calnorix.cellbackup.j2me.AppLifecycle;
import com.calnorix.cellbackup.j2me.Settings;

/**
 * Stores the option value at the chosen index in Settings.weekday. The constructor argument
 * is not kept.
 */
final class ArrayIndexListener implements CountHandler {
    ArrayIndexListener(ItemSource itemSource) {
    }

    @Override
    public final void apply(ChoiceField field) {
        Settings.weekday = AppLifecycle.optionValues[field.getSelectedIndex()];
    }
}
