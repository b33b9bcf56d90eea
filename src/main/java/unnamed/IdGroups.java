/*
 * Constant groups of numeric ids. Some ids sit in more than one group, for example 101 and 102 in
 * both NOTE_IDS and CALENDAR_IDS, and 104 in both NOTE_IDS and MEDIA_IDS.
 */
package unnamed;

public abstract class IdGroups {
	public static final int STORAGE_IDS[] = { 1001, 21, 22, 23 };
	public static final int CONTACT_IDS[] = { 31, 32, 33, 35 };
	public static final int NOTE_IDS[] = { 101, 102, 104 };
	public static final int CALENDAR_IDS[] = { 100, 101, 102, 103 };
	public static final int MEDIA_IDS[] = { 104, 105, 106 };
	public static final int MESSAGE_IDS[] = { 113, 114 };
	public static final int EXTRA_IDS_A[] = initExtraIdsA();
	public static final int EXTRA_IDS_B[] = initExtraIdsB();

	/** The main menu entries: Backup now, Options, Help, About. */
	public static final int MAIN_ACTIONS[] = STORAGE_IDS;
	/** The language menu texts: English, French. */
	public static final int LANGUAGE_IDS[] = MESSAGE_IDS;
	/** The debug menu texts and entries: reset, settings, clean phonebook. */
	public static final int DEBUG_IDS[] = MEDIA_IDS;
	public static final int DEBUG_ACTIONS[] = NOTE_IDS;

	/**
	 * The result is always the seven values 82 through 88; initExtraIdsB always yields 117 through
	 * 121.
	 */
	static int[] initExtraIdsA() {
		return new int[] { 82, 83, 84, 85, 86, 87, 88 };
	}

	static int[] initExtraIdsB() {
		return new int[] { 117, 118, 119, 120, 121 };
	}
}
