/*
 * Time callback that stores the DateUtil.elapsed result between now and the event's time in the
 * shared StatusInfo.timeMillis field.
 */
package unnamed;

import java.util.Date;

final class ElapsedTimeListener implements TimeCallback {
	ElapsedTimeListener(ConfigHolder configHolder) {
	}

	public final void valueChanged(TimePicker timeEvent) {
		Date date = timeEvent.getTime();
		com.calnorix.cellbackup.j2me.StatusInfo.timeMillis = DateUtil.elapsed(new Date(), date);
	}
}
