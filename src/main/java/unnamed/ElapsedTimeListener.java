/*
 * Time callback that stores the time of day of the event's time, on the current date, in the
 * shared StatusInfo.timeMillis field.
 */
package unnamed;

import java.util.Date;

final class ElapsedTimeListener implements TimeCallback {
	ElapsedTimeListener(ConfigHolder configHolder) {
	}

	public final void valueChanged(TimePicker timeEvent) {
		Date date = timeEvent.getTime();
		com.calnorix.cellbackup.j2me.StatusInfo.timeMillis = DateUtil.copyDateFields(new Date(), date);
	}
}
