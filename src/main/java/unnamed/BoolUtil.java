package unnamed;

import java.util.TimeZone;

/**
 * Helpers for setting values (see CommonUtil): booleans as text, a random int, fixed time zones.
 */
public final class BoolUtil {

	/** on, true, yes and 1 are true. */
	public static boolean parse(String value) {
		return CommonUtil.parseBoolean(value);
	}

	public static String format(boolean value) {
		return CommonUtil.booleanToString(value);
	}

	public static int randomInt(int min, int max) {
		return CommonUtil.randomInt(min, max);
	}

	public static TimeZone toTimeZone(String name) {
		return CommonUtil.timeZoneFor(name);
	}
}
