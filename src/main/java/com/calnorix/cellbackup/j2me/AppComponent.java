package com.calnorix.cellbackup.j2me;

/**
 * Constants of the application (see AppLifecycle): the values of a weekday list's entries.
 */
public interface AppComponent {

    public static final int[] WEEKDAYS = AppLifecycle.WEEKDAYS;
}
