package unnamed;

import java.util.Date;

import com.calnorix.cellbackup.j2me.Settings;

final class DateListener implements TimeCallback {

    DateListener(ConfigHolder holder)
    {
    }

    /**
     * Stores the gap between local now and the received date as Settings.timeMillis.
     */
    public final void valueChanged(TimePicker event)
    {
        Date date = event.getDate();
        Settings.timeMillis = DateUtil.difference(new Date(), date);
    }
}
