/*
 * Static logging facility. log and logForClass both funnel into writeRecord, which adds a
 * zero-padded thread number, memory use, the level name and, when shown, the short source class
 * name. writeRecord then prints the line to the console and, after configure with level 2, also
 * sends it to the syslog sink. All writing methods are static synchronized, so they share the
 * Logger class lock and whole records are built one at a time. seenSources is the only state that
 * grows between calls.
 */
package unnamed;

import java.util.Vector;

public class Logger {
    /**
     * Indexed directly by level type 0 to 5; writeRecord does not range-check, so another type
     * with a non-empty message throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] NAMES = { "[DEBUG]", "[INFO ]", "[AUDIT]", "[ERROR]", "[TIME ]", "[SERV]" };

    private static boolean[] enabled = new boolean[6];

    private static SyslogLogger sink = null;
    private static boolean active = true;
    private static boolean loggerOn = false;
    private static boolean showSource = true;
    private static boolean groupSources = false;
    private static boolean showMemoryUsage = true;
    /**
     * Order of first appearance fixes each source's indent when grouping is on.
     */
    private static final Vector seenSources = new Vector();

    public static boolean isSourceShown() {
	return showSource;
    }

    public static String[] getLevelNames() {
        return NAMES;
    }

    public static int getLevelCount() {
        return enabled.length;
    }

    /**
     * Sends records to the sink only when logLevel is 2; in that case the sink must be non-null,
     * since writeRecord calls it without a check.
     */
    public static void configure(boolean on, int logLevel, SyslogLogger sink) {
        Logger.active = true;
        Logger.sink = sink;

	if (logLevel == 2) {
            Logger.loggerOn = true;
        }
        else {
            Logger.loggerOn = false;
        }
    }

    public static boolean isLevelEnabled(int type) { return enabled[type]; }

    public static boolean isLoggerOn() {
        return loggerOn;
    }

    /**
     * Matches the six entries of NAMES and enabled.
     */
    public static boolean isValidLevel(int type) {
        return (type >= 0) && (type < 6);
    }

    public synchronized static void log(int type, String message) {
        if (!active) {
            return;
        }

        doLog(message, type);
    }

    public synchronized static void logForClass(int type,
					  String message, Class c) {
        if (!active) {
            return;
        }

        // c must be non-null; its full name is shortened in writeRecord.
        writeRecord(message, type, c.getName());
    }

    private static synchronized void doLog(String message, int type) {
	writeRecord(message, type, null);
    }

    private static synchronized void writeRecord(String message,
						 int type,
						 String source) {
        // A null or empty message skips all formatting below and is passed on as it is.
        if (!active) {
            return;
        }

        if ((null != message) && (message.length() > 0)) {
            // Add the thread information
            String threadInfo = Thread.currentThread().toString();

            // Keeps the text after the last hyphen, or else after the last '[', e.g. a thread
            // string ending in "-12" gives "12".
            int hyphenIndex = threadInfo.lastIndexOf('-');
            if ((hyphenIndex > 0) && ((hyphenIndex + 1) < threadInfo.length())) {
                // Good format
                threadInfo = threadInfo.substring(hyphenIndex + 1);
            }
            else {
                // Bad format - try bracket instead
                int lastBracketIndex = threadInfo.lastIndexOf('[');
                if ((lastBracketIndex > 0) &&
                    ((lastBracketIndex + 1) < threadInfo.length())) {
                    threadInfo = threadInfo.substring(lastBracketIndex + 1);
                }
            }

            try {
                int threadNum = Integer.parseInt(threadInfo);
                String printNum = Integer.toString(threadNum);

                // Pads to three digits: 7 gives "{007} ", 42 gives "{042} ", 123 stays "{123} ";
                // text that does not parse goes into the braces unchanged.
                if (threadNum < 10) {
                    printNum = "00" + printNum;
                } else if (threadNum < 100) {
                    printNum = "0" + printNum;
                }

                message = "{" + printNum + "} " + message;
            }
            catch (Exception ex) {
                message = "{" + threadInfo + "} " + message;
            }

            // Add the memory usage
            if (showMemoryUsage) {
                long free  = Runtime.getRuntime().freeMemory();
                long total = Runtime.getRuntime().totalMemory();
                // Used memory is total minus free, e.g. total 2000000 and free 500000 appends
                // "(mem 1500000/2000000)".
                message += "   (mem " + (total - free) + "/" + total + ")";
            }

	    // Add loggee source, if we have one, to the message
	    if (showSource && (null != source)) {
		String clsName = null;

		// "unnamed.PhonebookSource" gives "PhonebookSource"; a name ending in a dot would leave
		// nothing, so the full source is used instead.
		int dotIndex = source.lastIndexOf('.');
		if (dotIndex < 0) {
		    clsName = source;
		}
		else {
		    clsName = source.substring(dotIndex + 1);
		    if ((null == clsName) || (0 == clsName.length())) {
			clsName = source;
		    }
		}

		if (groupSources) {
		    // Indent by the source's index in seenSources
		    int indentSize = 0;
		    StringBuffer indent = new StringBuffer();

		    // Two spaces per position: the first source seen gets no indent, the second two
		    // spaces, the third four.
		    int sourceIndex = seenSources.indexOf(source);
		    if (sourceIndex == -1) {
			seenSources.addElement(source);
			indentSize = (seenSources.size() - 1) * 2;
		    }
		    else {
			indentSize = sourceIndex * 2;
		    }

		    // build the indent string
		    for (int i = 0; i < indentSize; ++i) {
			indent.append(" ");
		    }

		    message = NAMES[type] + indent + " " +
			clsName + " - " + message;
		}
		else {
		    // E.g. "[INFO ] PhonebookSource - {007} text   (mem ...)".
		    message = NAMES[type] + " " + clsName + " - " + message;
		}
	    }
	    else {
		message = NAMES[type] + " " + message;
	    }
        }

        if (active) {
            // And log it
            System.out.println(message);
        }

        // loggerOn is set only by configure, which stores the sink at the same time.
        if (loggerOn) {
            sink.logTimestamped(message);
        }
    }

    /**
     * Clears all six level flags.
     */
    public static void resetLevels(boolean allOrNone) {
        // Disable all levels
        for (int i = 0; i < 6; ++i) {
            enabled[i] = false;
        }
    }

    /**
     * Each enable setter writes the flag at the index of its name in NAMES, here 2 for "[AUDIT]".
     */
    public static void enableAudit(boolean on) {
        enabled[2] = on;
    }

    public static void enableDebug(boolean on) {
                enabled[0] = on;
    }

    public static void enableError(boolean on) {
        enabled[3] = on;
    }

    public static void setSinkPrefix(String prefix) {
        if (sink != null) {
            // The prefix is set statically on SyslogLogger, but only once a sink has been
            // configured.
            SyslogLogger.setPrefix(prefix);
        }
    }

    /**
     * Turns source grouping off whatever the argument.
     */
    public static void disableSourceGrouping(boolean grouping) {
	Logger.groupSources = false;
    }

    public static void enableInfo(boolean on) {
        enabled[1] = on;
    }

    public static void setSourceShown(boolean showSource) {
	Logger.showSource = showSource;
    }

    public static void setLevelEnabled(int type, boolean value) {
        // A type outside 0 to 5 is ignored.
        if (isValidLevel(type)) {
            enabled[type] = value;
        }
    }

    public static void enableTiming(boolean on) {
        enabled[4] = on;
    }

}
