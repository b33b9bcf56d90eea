package com.calnorix.cellbackup.j2me;

import java.util.Vector;

/**
 * The values entered on one screen, held until a later action checks or saves them. The field
 * listeners of ActionThread write them; the check and save actions read them.
 */
public class InputState {

    /** PIN entered (new PIN when changing it) */
    public static String pin;
    /** second entry of the PIN */
    public static String confirmPin;
    public static String phoneNumber;
    /** current PIN when changing it */
    public static String currentPin;
    public static String serverUrl;
    public static String loggerUrl;
    public static String deviceName;
    public static String logType;
    public static String logClassNames;
    public static String appVersion;
    public static String smsPort;
    /** time picked for the automatic backup */
    public static long timeMillis;
    /** Calendar day of the week (1 = Sunday) for the weekly backup */
    public static int weekday;
    /** day of the month (1-31) for the monthly backup */
    public static int dayOfMonth;
    /** Integer values of the checked backup items (1 = contacts, else file type ids) */
    public static Vector selectedFileTypes;
    /** Integer indexes of the checked log levels */
    public static Vector selectedLogLevels;
}
