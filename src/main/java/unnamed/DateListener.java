package unnamed;

import java.util.Date;

import com.calnorix.cellbackup.j2me.Settings;

final class DateListener implements TimeCallback {

    DateListener(ConfigHolder holder)
    {
    }

    /**
     * Stores the time of day of the received date, on the current date, as Settings.timeMillis.
     */
    public final void valueChanged(TimePicker event)
    {
        Date date = event.getDate();
        Settings.timeMillis = DateUtil.copyDateFields(new Date(), date);
    }
}
