/*
 * Constant groups of numeric ids. Some ids sit in more than one group, for example 101 and 102 in
 * both DEBUG_ACTIONS and SCHEDULE_IDS, and 104 in both DEBUG_ACTIONS and DEBUG_IDS.
 */
package unnamed;

public abstract class IdGroups {
	/** The main menu entries: Backup now, Options, Help, About. */
	public static final int MAIN_ACTIONS[] = { 1001, 21, 22, 23 };
	public static final int SCHEDULE_ACTIONS[] = { 31, 32, 33, 35 };
	/** The debug menu texts and entries: reset, settings, clean phonebook. */
	public static final int DEBUG_ACTIONS[] = { 101, 102, 104 };
	public static final int SCHEDULE_IDS[] = { 100, 101, 102, 103 };
	public static final int DEBUG_IDS[] = { 104, 105, 106 };
	/** The language menu texts: English, French. */
	public static final int LANGUAGE_IDS[] = { 113, 114 };
	public static final int WEEKDAY_IDS[] = initWeekdayIds();
	public static final int SUMMARY_IDS[] = initSummaryIds();

	/**
	 * The result is always the seven values 82 through 88; initSummaryIds always yields 117 through
	 * 121.
	 */
	static int[] initWeekdayIds() {
		return new int[] { 82, 83, 84, 85, 86, 87, 88 };
	}

	static int[] initSummaryIds() {
		return new int[] { 117, 118, 119, 120, 121 };
	}
}
