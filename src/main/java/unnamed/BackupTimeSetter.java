package unnamed;

import java.util.Date;

import com.calnorix.cellbackup.j2me.AppState;

final class BackupTimeSetter implements TimePickerListener {

    BackupTimeSetter(AppMidlet appMidlet) {
    }

    public final void valueChanged(TimePicker picker) {
        Date time = picker.getDate();
        // Merges the picker's value into a fresh current Date and stores the result in
        // AppState.timeMillis.
        AppState.timeMillis = CommonUtil.copyDateFields(new Date(), time);
    }
}
