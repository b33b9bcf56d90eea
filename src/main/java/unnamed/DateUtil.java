package unnamed;

import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Date and text helpers of the screens; most of them pass to CommonUtil.
 */
public final class DateUtil {

	/**
	 * The date of now with the time of the picked date (CommonUtil.copyDateFields).
	 */
	public static long copyDateFields(Date now, Date picked) {
		return CommonUtil.copyDateFields(now, picked);
	}

	public static TimeZone getTimeZone(String name) {
		return CommonUtil.timeZoneFor(name);
	}

	public static boolean isNumeric(String s) {
		return CommonUtil.isDigits(s);
	}

	public static String padTwoDigits(int x) {
		return CommonUtil.twoDigits(x);
	}

	public static int to12Hour(int hour24) {
		return CommonUtil.to12Hour(hour24);
	}

	public static String toHex(byte[] bin) {
		return CommonUtil.toHex(bin);
	}

	/**
	 * Splits a comma-separated list; '!' escapes a comma. Empty items are dropped.
	 */
	public static Vector split(String text) {
		Vector items = new Vector();
		if (text == null) {
			return items;
		}
		StringBuffer item = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '!' && i + 1 < text.length()) {
				item.append(text.charAt(++i));
			} else if (c == ',') {
				addItem(items, item);
			} else {
				item.append(c);
			}
		}
		addItem(items, item);
		return items;
	}

	private static void addItem(Vector items, StringBuffer item) {
		String s = item.toString().trim();
		if (s.length() > 0) {
			items.addElement(s);
		}
		item.setLength(0);
	}

	/**
	 * Joins the items with commas, escaping '!' and ',' with '!'.
	 */
	public static String join(Vector items) {
		StringBuffer text = new StringBuffer();
		if (items == null) {
			return "";
		}
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				text.append(',');
			}
			String s = items.elementAt(i).toString();
			for (int j = 0; j < s.length(); j++) {
				char c = s.charAt(j);
				if (c == ',' || c == '!') {
					text.append('!');
				}
				text.append(c);
			}
		}
		return text.toString();
	}
}
