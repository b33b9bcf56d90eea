package com.calnorix.cellbackup.j2me;

import java.util.Calendar;

import unnamed.FileType;

/**
 * Constants of the application: the file types that can be backed up (by their ids) and the
 * weekdays.
 */
public interface AppLifecycle {

    public static final FileType RINGTONES = new FileType(2);
    public static final FileType WALLPAPER = new FileType(3);
    public static final FileType FILES = new FileType(8);
    public static final FileType VIDEOS = new FileType(10);
    public static final FileType PHOTOS = new FileType(11);
    public static final FileType MUSIC = new FileType(12);

    /** Calendar.DAY_OF_WEEK values, Sunday first. */
    public static final int[] WEEKDAYS = { Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY,
            Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY };

    /** The values of a weekday list's entries. */
    public static final int[] optionValues = WEEKDAYS;
}
