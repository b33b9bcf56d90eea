package com.calnorix.cellbackup.j2me;

import java.util.TimeZone;

/**
 * The alarm times of the automatic backup.
 */
public final class AlarmCalculator {

    /**
     * The next time, after now, of the given Calendar weekday at the given time of day.
     */
    public static long nextWeeklyAlarm(int dayOfWeek, long timeOfDay, TimeZone tz) {
        return TimeUtils.nextWeekdayTime(dayOfWeek, timeOfDay, tz);
    }
}
