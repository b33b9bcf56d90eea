package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

/**
 * The run state of the program, and further accessors of the stored settings; the settings
 * themselves are inherited from AppData.
 */
public class AppState extends AppData {

	private static boolean setupRequired = false;

	private static boolean resetRequired = false;

	private static boolean unattended = false;

	private static boolean destroyRequested = false;

	private static boolean paused = false;

	private static boolean initValidation = true;

	private static int state = 0;

	private static String deviceSheet = null;

	/** The menu icons, the busy animation, the about image and the screen background. */
	public static Image[] icons = null;

	public static Image[] busyImages = null;

	public static Image aboutScreenImage = null;

	public static Image defaultImage = null;

	/** "yes" when the Select command is the centre key (JAD JAD_FIXFORCENTERKEYISSUEINNOKIA). */
	public static String selectIsFire = "";

	/**
	 * Copies the images AppData has loaded into the fields the screens read.
	 */
	static void refreshImages() {
		icons = numberImages;
		busyImages = highlightImages;
		aboutScreenImage = aboutImage;
		defaultImage = backgroundImage;
	}

	// --------------------------------------------------------------------------
	// Run state
	// --------------------------------------------------------------------------

	public static void setNeedsSetup(boolean value) {
		setupRequired = value;
	}

	public static void setSetupRequired(boolean value) {
		setupRequired = value;
	}

	public static boolean isSetupRequired() {
		return setupRequired;
	}

	public static void setResetRequired(boolean value) {
		resetRequired = value;
	}

	public static boolean isRecordStoreCorrupted() {
		return resetRequired;
	}

	/**
	 * 0 when the phone started the program (alarm or push), 1 when the user did. The value is
	 * kept where the tasks read it (GlobalState's transfer mode, SessionState's mode).
	 */
	public static void setStartMode(int mode) {
		GlobalState.setTransferMode(mode);
		SessionState.setMode(mode);
	}

	public static int getStartMode() {
		return GlobalState.getTransferMode();
	}

	public static void setUnattended(boolean value) {
		unattended = value;
	}

	public static boolean isUnattended() {
		return unattended;
	}

	public static void setDestroyRequested(boolean value) {
		destroyRequested = value;
	}

	public static boolean isDestroyRequested() {
		return destroyRequested;
	}

	public static void setState(int value) {
		state = value;
	}

	public static int getState() {
		return state;
	}

	public static void setPaused(boolean value) {
		paused = value;
	}

	public static boolean isPaused() {
		return paused;
	}

	/**
	 * The processor is the one session the tasks report to.
	 */
	public static void setProcessor(ActionProcessor processor) {
		GlobalState.setCurrentSession(processor);
		SessionState.setHandler(processor);
	}

	public static ActionProcessor getActionProcessor() {
		return GlobalState.getCurrentSession();
	}

	// --------------------------------------------------------------------------
	// Account
	// --------------------------------------------------------------------------

	/**
	 * Keeps and applies the success text of an account registration, the server's device sheet.
	 */
	public static void setDeviceSheet(String sheet) {
		deviceSheet = sheet;
		parseDeviceProperties(sheet);
	}

	public static String getDeviceSheet() {
		return deviceSheet;
	}

	public static void setInitValidation(boolean value) {
		initValidation = value;
	}

	public static boolean isInitValidation() {
		return initValidation;
	}

	public static void setAccountId(String accountId) {
		setDeviceId(accountId);
	}

	public static String toAccountId(String phoneNumber) {
		return makeDefaultUsername(phoneNumber);
	}

	// --------------------------------------------------------------------------
	// Stored settings
	// --------------------------------------------------------------------------

	/**
	 * The stored server URL as entered (the settings screen writes it back).
	 */
	public static String getServerUrl() {
		return getStoredServerUrl();
	}

	public static String getSyncUrl() {
		return getFullServerUrl();
	}

	public static int getFlags() {
		return getSocketFlags();
	}

	public static boolean usesSocketFlags() {
		return getCapFlag("cap_socketwait");
	}

	public static boolean getFlag(String flagName) {
		return getCapFlag(flagName);
	}

	public static String getTimeZoneId() {
		return getDefaultTimeZone();
	}

	public static void setLocale(String language) {
		setLanguage(language);
	}

	public static void applyLanguageImages(String language) {
		loadLanguageImages(language);
		refreshImages();
	}

	public static boolean supportsLanguages() {
		return isSwitchLanguageAllowed();
	}

	public static int getBackgroundY() {
		return getBgImageAlignment();
	}

	public static int getDefaultAlignment() {
		return getBgImageAlignment();
	}

	public static int getReadBufferSize() {
		return getFileReadBufferLength();
	}

	public static int getCloseDelay() {
		return getDelayCloseConnection();
	}

	// The automatic backup schedule: -1 none, 1 daily, 2 weekly, 3 monthly.

	public static int getAutoBackupMode() {
		// the schedule menu shows no schedule once automatic backup is off
		return isAutoSyncEnabled() ? getAutoSyncSchedule() : -1;
	}

	public static void setAutoBackupMode(int mode) {
		setAutoSyncSchedule(mode);
	}

	public static int getScheduleMode() {
		return getAutoSyncSchedule();
	}

	public static int getSyncRecurrence() {
		return getAutoSyncSchedule();
	}

	public static boolean isScheduleEnabled() {
		return isAutoSyncEnabled();
	}

	public static void setWeekday(int dayOfWeek) {
		setAutoSyncDayOfWeek(dayOfWeek);
	}

	public static void setDayOfMonth(int dayOfMonth) {
		setAutoSyncDayOfMonth(dayOfMonth);
	}

	/** The time of day of the scheduled backup, in ms after midnight. */
	public static void setNextBackupTime(long timeOfDay) {
		setAutoSyncTime(timeOfDay);
	}

	public static long getTimeMillis() {
		return getAutoSyncScheduleTime();
	}

	// What to back up.

	public static void setContactsSelected(boolean doContacts) {
		setDoContacts(doContacts);
	}

	public static boolean hasSelectedFiles() {
		return isFileSyncPending();
	}

	public static Hashtable getFileRecords() {
		return getFileTypes();
	}

	public static void setSynced(boolean complete) {
		setLastSyncComplete(complete);
	}

	/** The server's device sheet, received on check-in. */
	public static void setCheckInMessage(String deviceSheet) {
		parseDeviceProperties(deviceSheet);
	}

	// Saving: every name writes all the settings to the store.

	public static void saveSettings() throws RecordStoreException {
		saveProperties();
	}

	public static void commitChanges() throws RecordStoreException {
		saveProperties();
	}

	public static void save() throws RecordStoreException {
		saveProperties();
	}

	public static void saveState() throws RecordStoreException {
		saveProperties();
	}
}
