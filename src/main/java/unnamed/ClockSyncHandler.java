/*
 * Records a picked time: when the picker changes, its time of day on the current date is stored
 * in AppState.timeMillis.
 */
package unnamed;

import java.util.Date;

import com.calnorix.cellbackup.j2me.AppState;

/**
 * Puts the time of day of the picked date on the current date and stores it in AppState
 * (timeMillis).
 */
final class ClockSyncHandler implements TimeCallback {

    ClockSyncHandler(Controller owner) {}

    /** Reads the picker's date and stores its time of day on the current date. */
    public final void valueChanged(TimePicker picker) {
        Date date = picker.getDate();
        AppState.timeMillis = DateUtil.copyDateFields(new Date(), date);
    }
}
