package com.calnorix.cellbackup.j2me;

/**
 * Labels of the calendar steppers.
 */
public final class CalendarLabels {

    /** "1" to "31", the days of a month */
    public static final String[] DAYS_OF_MONTH = {
        "1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
        "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
        "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31"
    };
}
