package unnamed;

import java.util.Date;

import com.calnorix.cellbackup.j2me.AppState;

final class ElapsedTimeRecorder implements CommandListener2 {

    ElapsedTimeRecorder(AppMidlet appMidlet) {
    }

    public final void apply(TimePicker form) {
        Date time = form.getAbsoluteX();
        // Merges the picker's value into a fresh current Date and stores the result in
        // AppState.elapsedTime.
        AppState.elapsedTime = CommonUtil.copyDateFields(new Date(), time);
    }
}
