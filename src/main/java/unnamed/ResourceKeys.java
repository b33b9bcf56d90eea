package unnamed;

/**
 * The text ids of the backup summary: title, added, deleted, updated and none.
 */
public interface ResourceKeys {
	public static final int SUMMARY_TEXT_IDS[] = IdGroups.SUMMARY_IDS;
}
