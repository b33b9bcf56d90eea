package com.calnorix.cellbackup.j2me;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import unnamed.AppData;
import unnamed.Logger;

/**
 * Static scheduling helpers. All times are epoch milliseconds.
 */
public final class TimeUtils implements CBMarker {

  /**
   * Advances <code>originalMillis</code> by whole days (recurrence 1) or
   * whole weeks (recurrence 2) until it lies in the future.
   * @param originalMillis
   * @return the time in the future, or 0 if auto sync is disabled
   */
  public static long nextAlignedTime(long originalMillis) {

    // A return of 0 means auto sync is off.
    if (!AppData.isAutoSyncEnabled()) return 0;

    int recurrence = AppData.getAutoSyncSchedule();
    long nextTime = originalMillis;
    long now = System.currentTimeMillis();

    // The result is strictly after now. For example, with recurrence 1 and an original time 2.5
    // days in the past, three days are added and the result lands half a day ahead. Any other
    // recurrence value returns originalMillis unchanged, even if it is in the past.
    switch (recurrence) {
    case 1:
      while (nextTime <= now)
        nextTime += 86400000L;
      break;
    case 2:
      while (nextTime <= now)
        nextTime += 604800000L;
      break;
    default:
      Logger.log(3,
	     "CBUtils.gNAST: Invalid sync recurrence: " + recurrence);
    }

    return nextTime;
  }

  /**
   * weekday uses Calendar.DAY_OF_WEEK numbering, and timeOfDay is millis after midnight.
   * daysTillAction may be negative. For example, on Thursday (5) asking for Monday (2) gives -3
   * days, which is past, so one week is added to reach next Monday.
   */
  public static long nextWeekdayTime(int weekday, long timeOfDay, TimeZone timeZone) {

      long nextTime = 0;

      Calendar c = Calendar.getInstance();
      c.setTime(new Date());
      if (null != timeZone) {
          c.setTimeZone(timeZone);
      }
      // setTimeZone is applied before this, so midnight is taken in the given zone.
      c.set(Calendar.HOUR_OF_DAY, 0);
      c.set(Calendar.MINUTE, 0);
      c.set(Calendar.SECOND, 0);
      c.set(Calendar.MILLISECOND, 0);

      final Date date = c.getTime();

      final long curMillis = date.getTime();
      final int curDayOfWeek = c.get(Calendar.DAY_OF_WEEK);

      final int daysTillAction = weekday - curDayOfWeek;

      nextTime = curMillis + (daysTillAction * 86400000L) + timeOfDay;

      // The target is truncated to the whole minute before comparing. A target later within the
      // current minute therefore counts as past and moves a week ahead.
      if ((nextTime / 60000L * 60000L) <= System
              .currentTimeMillis()) {
          nextTime = nextTime + 604800000L;
      }

      return nextTime;
  }

  /**
   * Calculates now number of millis from 00:00 (zero hundred hours) to
   * <code>time</code>.
   * 
   * @param time
   *          in milliseconds from the Epoch
   * @param timeZone
   *          in which to calculate body (local) time
   * @return a positive number (modulo one day) representing now number of
   *         milliseconds from zero hundred hours for <code>time</code>
   */
  public static long timeOfDayMillis(long time, TimeZone timeZone) {

	// Only hours and minutes count; seconds and millis are dropped. For example, 14:35:20 gives
	// 14*3600000 + 35*60000 = 52500000.
	long timeOfDay = 0;
    Calendar cal = Calendar.getInstance();

    if (timeZone != null) {
	  cal.setTimeZone(timeZone);
    }

	cal.setTime(new Date(time));

	timeOfDay = cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000;
	timeOfDay += cal.get(Calendar.MINUTE) * 60 * 1000;

    return timeOfDay;
  }

}
