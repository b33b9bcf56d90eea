/*
 * Records a clock offset: when a TimeEvent arrives, DateUtil.difference is given the current time
 * and the event's date, and its long result is stored in AppState.timeMillis.
 */
package unnamed;

import java.util.Date;

import com.calnorix.cellbackup.j2me.AppState;

/**
 * Computes the difference between the current time and the date carried by a TimeEvent
 * and stores it in AppState (timeMillis).
 */
final class ClockSyncHandler implements TimeCallback {

    ClockSyncHandler(Controller owner) {}

    /** Reads the event's date and stores its difference to the current time. */
    public final void valueChanged(TimePicker picker) {
        Date date = picker.getDate();
        AppState.timeMillis = DateUtil.difference(new Date(), date);
    }
}
