package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

public final class CommonUtil {
	// Date parsing utilities:
	/**
	 *	Copies the month, day, year, and seconds from d1 onto d2 and returns
	 *	the resulting time in milliseconds.
	 */
	public static long copyDateFields(final Date d1, final Date d2) {
		// Timezone:
		TimeZone tz;
		Calendar c1;
		Calendar c2;

		// Both calendars use the same zone so the copied fields agree. An unrecognised default
		// zone name falls back to the device zone.
		if ((tz = CommonUtil.timeZoneFor(AppData.getDefTimezone())) != null) {
			c1 = Calendar.getInstance(tz);
			c2 = Calendar.getInstance(tz);
		} else {
			c1 = Calendar.getInstance();
			c2 = Calendar.getInstance();
		}
		c1.setTime(d1);
		c2.setTime(d2);

		// Copy fields over:
		c2.set(Calendar.MONTH, c1.get(Calendar.MONTH));
		c2.set(Calendar.DATE, c1.get(Calendar.DATE));
		c2.set(Calendar.YEAR, c1.get(Calendar.YEAR));
		c2.set(Calendar.SECOND, c1.get(Calendar.SECOND));
		return c2.getTime().getTime();
	}

	/**
	 * Converts a 24-hour to a 12-hour.
	 */
	public static int to12Hour(final int hour24) {
		// 0 gives 12, 13 to 23 subtract 12, and 1 to 12 pass through. Input outside 0 to 23 is not
		// checked: 25 gives 13.
		if (0 == hour24) { // Midnight
			return 12;
		} else if (hour24 > 12) {
			return hour24 - 12;
		} else {
			return hour24;
		}
	}

	/**
	 * Converts a timezone string (e.g, "PST") into a tz object.
	 */
	public static TimeZone timeZoneFor(final String tzString) {
		// Get the timezone:
		String tzStr = tzString;

		if (null == tzStr) {
			return null;
		}
		// Only these exact upper-case names are matched; anything else, including lower case,
		// returns null. The second argument is hours times 3600000, so -18000000 is -5 hours.
		if (tzStr.equals("GMT")) {
			return new FixedTimeZone(tzStr, 0, false);
		} else if (tzStr.equals("UTC")) {
			return new FixedTimeZone(tzStr, 0, false);
		} else if (tzStr.equals("NST")) {
			return new FixedTimeZone(tzStr, -10800000, true);
		} else if (tzStr.equals("AST")) {
			return new FixedTimeZone(tzStr, -14400000, true);
		} else if (tzStr.equals("EST")) {
			return new FixedTimeZone(tzStr, -18000000, true);
		} else if (tzStr.equals("CST")) {
			return new FixedTimeZone(tzStr, -21600000, true);
		} else if (tzStr.equals("MST")) {
			return new FixedTimeZone(tzStr, -25200000, true);
		} else if (tzStr.equals("PST")) {
			return new FixedTimeZone(tzStr, -28800000, true);
		} else if (tzStr.equals("AKST")) {
			return new FixedTimeZone(tzStr, -32400000, true);
		} else if (tzStr.equals("HAST")) {
			return new FixedTimeZone(tzStr, -36000000, true);
		} else {
			return null;
		}
	}

	// Random number generator:
	/** The random number generator (shared). */
	private static Random random = null;

	/**
	 * Returns a random int from 0 up to, but not including, max.
	 * The min argument is not applied.
	 */
	@SuppressWarnings("unused")
	public static int randomInt(final int min, final int max) {
		// No rn?
		if (null == CommonUtil.random) {
			// Created lazily on first use and then shared by every caller.
			CommonUtil.random = new Random();
		}

		// Return the number:
		int rn = CommonUtil.random.nextInt();
		if (rn < 0) {
			rn = -(rn % max);
		}
		// max must not be zero; zero throws ArithmeticException.
		return (rn % max);
	}

	// Utilities:
	/**
	 * Returns true if a string consists entirely of number characters in
	 * the range 0-9.
	 */
	public static boolean isDigits(final String s) {
		int len;
		int i;

		// An empty string returns true. Only ASCII 0 to 9 count.
		len = s.length();
		for (i = 0; i < len; i++) {
			switch (s.charAt(i)) {
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					break;
				default:
					return false;
			}
		}
		return true;
	}

	/**
	 *	Returns true if the string represents boolean TRUE (on, true, yes, 1),
	 *	false otherwise.
	 */
	public static boolean parseBoolean(final String val) {
		if (null == val) {
			return false;
		} else {
			String test;
			// Trimmed and lower-cased, so " YES " is true; any other text, such as "y", is false.
			test = val.toLowerCase().trim();
			if (test.equals("on") || test.equals("true") || test.equals("yes")
			        || test.equals("1")) {
				return true;
			} else {
				return false;
			}
		}
	}

	/** Byte conversion stuff. */
	private static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6',
	        '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String toHex(final byte[] bin) {
		int length;
		int i;

		// An empty array gives null rather than "".
		if ((length = bin.length) <= 0) {
			return null;
		}

		// Do the conversion:
		char[] result = new char[length << 1];
		for (i = 0; i < length; i++) {
			// The mask drops the sign bits the shift keeps: byte 0xFF shifted gives -1, and & 0x0F
			// gives 15, so the pair is "ff".
			result[i << 1] = CommonUtil.hexDigits[(bin[i] >> 4) & 0x0F];
			result[(i << 1) + 1] = CommonUtil.hexDigits[bin[i] & 0x0F];
		}
		return new String(result);
	}

	/**
	 * Converts a boolean to the string values "true" or "false".
	 */
	public static String booleanToString(final boolean setting) {
		if (setting) {
			return "true";
		} else {
			return "false";
		}
	}

	/**
	 * Converts x to string, and, if it's less than 10, prefixes a 0.
	 */
	public static String twoDigits(final int x) {
		// Negative values also get the prefix: -5 gives "0-5". 100 stays "100".
		if (x < 10) {
			return "0" + x;
		} else {
			return Integer.toString(x);
		}
	}
}
