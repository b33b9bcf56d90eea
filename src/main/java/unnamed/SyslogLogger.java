/*
 * Base for loggers that format lines in a syslog-like shape and hand the finished string to a
 * subclass's writeLine method; the prefix is static, so every logger shares it.
 */
package unnamed;

import java.util.Calendar;

public abstract class SyslogLogger {
	private static String[] monthNames = { "Jan", "Feb", "Mar", "Apr", "May",
			"Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	protected static String prefix;
	protected static String host;
	protected static int port;

	public final void configure(String prefix, String host) {
		connect(prefix, host, 514);
	}

	public final void init(String prefix, String host) {
		configure(prefix, host);
	}

	public abstract void connect(String prefix, String host, int port);

	public final void logTimestamped(String message) {
		// MONTH is zero-based, so it indexes monthNames directly.
		Calendar calendar = Calendar.getInstance();
		int monthIndex = calendar.get(Calendar.MONTH);
		String monthName = monthNames[monthIndex];
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		String dayStr = day < 10 ? new StringBuffer("0").append(day).toString()
				: Integer.toString(day);
		String hourStr = hour < 10 ? new StringBuffer("0").append(hour)
				.toString() : Integer.toString(hour);
		String minuteStr = minute < 10 ? new StringBuffer("0").append(minute)
				.toString() : Integer.toString(minute);
		String secondStr = second < 10 ? new StringBuffer("0").append(second)
				.toString() : Integer.toString(second);
		// Example: 5 March at 09:07:03 with host "h" and message "m" gives "<182>Mar 05 09:07:03
		// h: m", with every number zero-padded to two digits.
		String timestamp = new StringBuffer("<182>").append(monthName)
				.append(" ").append(dayStr).append(" ").append(hourStr)
				.append(":").append(minuteStr).append(":").append(secondStr)
				.toString();
		writeLine(new StringBuffer(String.valueOf(timestamp))
				.append(" ").append(prefix).append(": ").append(message)
				.toString());
	}

	protected abstract void writeLine(String s);

	public static void setPrefix(String name) {
		prefix = name;
	}
}
