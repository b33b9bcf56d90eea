package unnamed;

import java.util.Vector;

/**
 * Logger with a second set of names for some of its members: write, init, the net-logging
 * state, the level reset, the sink's prefix and the class filters.
 */
public class Log extends Logger {

    public static void write(int type, String message) {
        log(type, message);
    }

    public static void init(boolean on, int logLevel, SyslogLogger sink) {
        configure(on, logLevel, sink);
    }

    public static boolean isNetLogging() {
        return isLoggerOn();
    }

    public static void setAllLevelsEnabled(boolean allOrNone) {
        resetLevels(allOrNone);
    }

    public static void setSource(String prefix) {
        setSinkPrefix(prefix);
    }

    /**
     * The class filters are the labels of the log classes whose logging is on (AppData's
     * LOGCLASS_<i> labels).
     */
    public static void setClassFilters(Vector labels) {
        AppData.setLogClasses(labels);
    }

    public static Vector getClassFilters() {
        return AppData.getLogClasses();
    }
}
