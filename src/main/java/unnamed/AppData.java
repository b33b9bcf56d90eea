/*
 * Keeps the application's settings as static state shared by every caller: a persistent key/value
 * store named "cb_rms_prim", an in-memory table of capability flags, a table of registered file
 * types, and the images the screens draw. At startup loadInitialJadProperties and loadProperties
 * read the application descriptor and the stored properties. When nothing usable is stored,
 * loadJadProperties writes defaults and descriptor values into the store. parseDeviceProperties
 * later fills capability flags, device values and file types from a newline-separated device
 * sheet. saveProperties writes the capability flags, log levels, log classes and file types back
 * and flushes the store; most other getters and setters read or write a single store key.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

import com.calnorix.cellbackup.j2me.AppLifecycle;

/**
 * Implements AppLifecycle, whose constants RINGTONES, WALLPAPER, PHOTOS, VIDEOS, MUSIC and FILES
 * are the FileType objects that parseFileInfo and loadFileTypes configure and register.
 */
public class AppData implements AppLifecycle {
	/**
	 * Set by loadImages or loadLanguageImages; while null, imagesLoaded reports false.
	 */
	public static Image aboutImage = null;

	public static Image backgroundImage = null;

	public static Image headerImage = null;

	/**
	 * The six number images are reached only through numberImages, which loadImages builds from
	 * them.
	 */
	private static Image imageOne = null;

	private static Image imageTwo = null;

	private static Image imageThree = null;

	private static Image imageFour = null;

	private static Image imageFive = null;

	private static Image imageSix = null;

	/**
	 * Holds the images one to six in that order; it stays null until loadImages has loaded all
	 * six.
	 */
	public static Image[] numberImages = null;

	/**
	 * Six images from hg1 to hg6; the array is created before it is filled, so a load failure
	 * partway leaves null elements.
	 */
	public static Image[] highlightImages = null;

	/**
	 * Maps a flag name to a Boolean. Names that were never put read as false through getCapFlag.
	 * Flags live only in memory and are persisted only by saveProperties.
	 */
	private static Hashtable capFlags = new Hashtable();

	/**
	 * Maps an Integer id to its FileType. Registering the same id again replaces the earlier
	 * entry, and parseDeviceProperties empties the table first.
	 */
	private static Hashtable fileTypes = new Hashtable();

	/**
	 * The four log-class labels are matched with equals in the load, save, get and set loops
	 * below; setLogClasses callers must pass exactly these strings.
	 */
	private static String protocolServiceLabel = "Protocol Service";

	private static String wapAuthLabel = "WAP Auth";

	private static String phonebookLabel = "Phonebook";

	private static String fileSystemLabel = "File System";

	/**
	 * The index of each label forms the store key "LOGCLASS_<i>", so reordering this array would
	 * pair stored flags with the wrong class.
	 */
	private static String[] logClassNames = { protocolServiceLabel,
			wapAuthLabel, phonebookLabel, fileSystemLabel };

	/**
	 * The one persistent store behind every property key in this class; deleteRecordStores also
	 * removes it by the same name.
	 */
	private static PropertyStore store = new PropertyStore("cb_rms_prim");

	/**
	 * These three flags come only from the descriptor and are never stored, so they are false
	 * until the descriptor is read in the current run.
	 */
	private static boolean keywestDisplay = false;

	private static boolean phoneNumberEditAllowed = false;

	private static boolean errorMessageDialog = false;

	public static int screenWidth;

	public static int screenHeight;

	/**
	 * Both are read from the descriptor in loadProperties and set to "" if reading them throws.
	 */
	public static String systemTimeDecrement = "";

	public static String fixCenterKeyIssue = "";

	/**
	 * Filled by loadInitialJadProperties; a property the descriptor lacks leaves null, because
	 * getAppProperty returns null for undefined keys.
	 */
	public static String carrier = "";

	public static String deviceNameProp = "";

	public static String languageProp = "";

	public static String authUrl = "";

	public static String deviceNameJad = "";

	/**
	 * Becomes true only when SYNC_HIDDENFILES is exactly "true", and is then copied to
	 * PropertyStore.listHidden.
	 */
	public static boolean syncHiddenFiles = false;

	/**
	 * Becomes true only when PLATFORMREQUEST_SUPPORTED is exactly "yes"; nothing here sets it back
	 * to false.
	 */
	public static boolean platformRequestSupported = false;

	public static String welcomeUrl = "";

	public static String ctnUrl = "";

	/**
	 * Picks the image set in loadImages: "en" selects the plain resources, and any other value
	 * selects the FR_ ones. loadProperties sets it at its end.
	 */
	public static String language = "";

	/**
	 * The key is the boxed id, so two FileType objects with the same id share one slot.
	 */
	private static void registerFileType(FileType ft) {
		fileTypes.put(new Integer(ft.getId()), ft);
	}

	/**
	 * Returns true only when the background, header and about images and every element of both
	 * arrays are non-null. A null array counts as not loaded. Because an IOException in loadImages
	 * stops loading at the failing image, this reveals whether that load ran to the end.
	 */
	public static boolean imagesLoaded() {
		if (backgroundImage == null || headerImage == null) {
			return false;
		} else {
			boolean bAllLoaded = true;
			if (numberImages != null) {
				for (int i = 0; i < numberImages.length; i++) {
					if (numberImages[i] == null) {
						bAllLoaded = false;
						break;
					}
				}
			} else {
				bAllLoaded = false;
			}
			if (bAllLoaded == false) {
				return false;
			}
		}
		if (aboutImage == null) {
			return false;
		}
		if (highlightImages == null) {
			return false;
		} else {
			for (int i = 0; i < highlightImages.length; i++) {
				if (highlightImages[i] == null) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Reads false when DOCONTACTS was never written, although setDefaultProperties writes true.
	 */
	public static boolean isContactsSyncEnabled() {
		return store.getBoolean("DOCONTACTS", false);
	}

	/**
	 * When cap_fullsynconly is set, the stored flag is ignored and this returns true. With
	 * nothing stored, the default of true also gives true.
	 */
	public static boolean needsFullContactSync() {
		return getCapFlag("cap_fullsynconly") ? true
				: store.getBoolean("DO_FULL_CONTACT_SYNC", true);
	}

	/**
	 * Returns false whenever the file system API is unavailable, whatever the types say. Otherwise
	 * it returns true at the first enabled registered type, and false when no types are
	 * registered.
	 */
	public static boolean isFileSyncPending() {
		Enumeration fTypeElement = fileTypes.elements();
		if (FileSystemApi.isAvailable() == false) {
			return false;
		}
		FileType fType;
		while (fTypeElement.hasMoreElements()) {
			fType = (FileType) fTypeElement.nextElement();
			if (fType.isEnabled()) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------
	// Property "getters"
	// ------------------------------------------------------------
	public static String getAppVersion() {
		return store.getString("APPVERSION");
	}

	public static boolean isAutoSyncEnabled() {
		return store.getBoolean("AUTOSYNCENABLED", false);
	}

	/**
	 * The -1 default matches what setDefaultProperties writes.
	 */
	public static int getAutoSyncSchedule() {
		return store.getInt("AUTOSYNCSCHEDULE", -1);
	}

	public static int getAutoSyncDayOfMonth() {
		return store.getInt("AUTOSYNCDOM", 1);
	}

	public static int getAutoSyncDayOfWeek() {
		return store.getInt("AUTOSYNCDOW", 1);
	}

	public static long getAutoSyncTime() {
		return store.getLong("AUTOSYNCTIME", 0L);
	}

	public static long getAutoSyncScheduleTime() {
		return store.getLong("AUTOSYNCSCHEDULETIME", 0L);
	}

	public static long getAutoSyncRetryTime() {
		return store.getLong("AUTOSYNCRETRYTIME", 0L);
	}

	/**
	 * 900000 ms is 15 minutes, the same starting value that resetAutoSyncRetryDelay writes and
	 * that doubleAutoSyncRetryDelay grows from.
	 */
	public static long getAutoSyncRetryDelay() {
		return store.getLong("AUTOSYNCRETRYDELAY", 900000L);
	}

	public static int getBgImageAlignment() {
		return store.getInt("BG_IMAGE_ALIGNMENT", 0);
	}

	/**
	 * Integer.MIN_VALUE marks that no backspace code is set; setDefaultProperties writes the same
	 * value, and the descriptor or device sheet may replace it.
	 */
	public static int getBackspaceKeyCode() {
		return store.getInt("BACKSPACEKEYCODE", Integer.MIN_VALUE);
	}

	public static String getDefaultTimeZone() {
		return store.getString("DEFTIMEZONE");
	}

	public static String getDeviceId() {
		return store.getString("DEVICEID");
	}

	public static String getDeviceName() {
		return store.getString("DEVICENAME");
	}

	/**
	 * Defaults to 1024; a val_file_read_buffer_length entry in the device sheet overrides it.
	 */
	public static int getFileReadBufferLength() {
		return store.getInt("val_file_read_buffer_length", 1024);
	}

	/**
	 * Returns the live table rather than a copy, so changes a caller makes are what saveFileTypes
	 * later writes.
	 */
	public static Hashtable getFileTypes() {
		return fileTypes;
	}

	public static String getLanguage() {
		return store.getString("LANG");
	}

	public static String getLoggerUrl() {
		return store.getString("LOGGERURL");
	}

	/**
	 * Defaults to 0; loadJadProperties writes 2 when NET_LOGGING parses true.
	 */
	public static int getLogType() {
		return store.getInt("LOGTYPE", 0);
	}

	/**
	 * The count getters default to -1, which setDefaultProperties also writes, meaning no count
	 * has been recorded.
	 */
	public static int getNumContactsAdded() {
		return store.getInt("NUM_CONTACTS_ADDED", -1);
	}

	public static int getNumContactsDeleted() {
		return store.getInt("NUM_CONTACTS_DELETED", -1);
	}

	public static int getNumContactsUpdated() {
		return store.getInt("NUM_CONTACTS_UPDATED", -1);
	}

	public static int getFileTypeCount() {
		return fileTypes.size();
	}

	/**
	 * Holds digits only, because setPhoneNumber strips every other character before storing.
	 */
	public static String getPhoneNumber() {
		return store.getString("PHONENUMBER");
	}

	/**
	 * Uses the same key argument as setPin, which transforms the PIN before it is stored.
	 */
	public static String getPin() {
		return StringCipher.transform(store.getString("PIN"),
				"%secretkey");
	}

	/**
	 * When the BLACKBERRY flag is set, four connection parameters are appended to SERVERURL;
	 * otherwise SERVERURL is returned as stored. Example: SERVERURL "S", deviceside "false", APN
	 * "a", user "u" and password "p" give
	 * "S;deviceside=false;apn=a;TunnelAuthUsername=u;TunnelAuthPassword=p". String concatenation
	 * turns a missing value into the text "null".
	 */
	public static String getFullServerUrl() {
		final String wapGatewayApn = store.getString("WAPGATEWAYAPN");
		final String tunnelUser = store.getString("TUNNELAUTHUSERNAME");
		final String tunnelPassword = store
				.getString("TUNNELAUTHPASSWORD");
		final String deviceSide = store.getString("DEVICESIDE");
		final boolean isBlackberry = isBlackberry();
		Log.log(0, "The device is blackberry " + isBlackberry);
		if (isBlackberry) {
			return store.getString("SERVERURL") + ";deviceside="
					+ deviceSide + ";apn=" + wapGatewayApn
					+ ";TunnelAuthUsername=" + tunnelUser
					+ ";TunnelAuthPassword=" + tunnelPassword;
		} else {
			return store.getString("SERVERURL");
		}
	}

	public static boolean isBlackberry() {
		return store.getBoolean("BLACKBERRY", false);
	}

	public static boolean isBlackberry8700() {
		return store.getBoolean("BLACKBERRY_8700", false);
	}

	public static String getSmsPort() {
		return store.getString("SMSPORT");
	}

	/**
	 * Falls back to "SE01", the same value setDefaultProperties writes, because loadJadProperties
	 * may store a null placement.
	 */
	public static String getSoftKeyPlacement() {
		String p = store.getString("SOFTKEYPLACEMENT");
		if (p == null) {
			p = "SE01";
		}
		return p;
	}

	/**
	 * Defaults to 0; parseDeviceProperties writes this key directly from
	 * val_delay_close_connection.
	 */
	public static int getDelayCloseConnection() {
		return store.getInt("val_delay_close_connection", 0);
	}

	/**
	 * Unknown names read as false. The cast holds because putCapFlag is the only writer and always
	 * stores a Boolean.
	 */
	public static final boolean getCapFlag(String flagName) {
		Object flag = capFlags.get(flagName);
		if (flag == null) {
			return false;
		} else {
			return ((Boolean) flag).booleanValue();
		}
	}

	public static boolean isKeywestDisplay() {
		return keywestDisplay;
	}

	public static boolean isErrorMessageDialog() {
		return errorMessageDialog;
	}

	public static boolean isPhoneNumberEditAllowed() {
		return phoneNumberEditAllowed;
	}

	/**
	 * Returns 2048 when AppState.usesSocketFlags() is true, and 0 otherwise.
	 */
	public static int getSocketFlags() {
		int flags = 0;

		if (AppState.usesSocketFlags()) {
			flags = 2048;
		}

		return flags;
	}

	public static boolean isSwitchLanguageAllowed() {
		return store.getBoolean("ALLOW_SWITCH_LANGUAGE", false);
	}

	/**
	 * Chooses the plain or FR_ resources by the language field. An IOException stops at the
	 * failing image, leaving that field and every later one at its previous value, which
	 * imagesLoaded then reports.
	 */
	public static void loadImages() {
		try {
			if (language.equals("en"))
				backgroundImage = Image.createImage("/background.png");
			else
				backgroundImage = Image.createImage("/FR_background.png");

			if (language.equals("en"))
				headerImage = Image.createImage("/header.png");
			else
				headerImage = Image.createImage("/FR_header.png");

			imageOne = Image.createImage("/one.png");
			imageTwo = Image.createImage("/two.png");
			imageThree = Image.createImage("/three.png");
			imageFour = Image.createImage("/four.png");
			imageFive = Image.createImage("/five.png");
			imageSix = Image.createImage("/six.png");

			// Built only after all six number images have loaded, so a failure earlier leaves
			// numberImages as it was.
			numberImages = new Image[] { imageOne, imageTwo, imageThree,
					imageFour, imageFive, imageSix };

			if (language.equals("en"))
				aboutImage = Image.createImage("/about.png");
			else
				aboutImage = Image.createImage("/FR_about.png");

			highlightImages = new Image[6];
			highlightImages[0] = Image.createImage("/hg1.png");
			highlightImages[1] = Image.createImage("/hg2.png");
			highlightImages[2] = Image.createImage("/hg3.png");
			highlightImages[3] = Image.createImage("/hg4.png");
			highlightImages[4] = Image.createImage("/hg5.png");
			highlightImages[5] = Image.createImage("/hg6.png");

		} catch (IOException ioe) {
			Log.log(3, "Could not load images: " + ioe);
		}
		// Outside the try, so the refresh runs even when loading failed.
		AppState.refreshImages();

		try
		{
			// Kept in its own try so a failure here is logged separately and cannot interrupt the
			// images above.
			Image.createImage("/poweredby.png");
		}
		catch (IOException ioe) {
			Log.log(3, "Could not load image: " + ioe);
		}
	}

	/**
	 * Reloads only the three language-dependent images; the number and highlight images stay as
	 * they are. Any exception is printed, and images loaded before the failing one keep their new
	 * values. The language field is not changed here.
	 */
	public static void loadLanguageImages(String loadedLanguage) {
		try {
			System.out.println(" Selected Language " + loadedLanguage);
			if (loadedLanguage.equals("en")) {
				backgroundImage = Image.createImage("/background.png");
				headerImage = Image.createImage("/header.png");
				aboutImage = Image.createImage("/about.png");
			} else {
				backgroundImage = Image.createImage("/FR_background.png");
				headerImage = Image.createImage("/FR_header.png");
				aboutImage = Image.createImage("/FR_about.png");
			}
		} catch (Exception ioe) {
			System.out.println(" Exception in Loading Image Language " + ioe);
		}
	}

	/**
	 * Follows one of four paths. If the store exists and holds SERVERURL and DEVICENAME, stored
	 * values are loaded over defaults; SETUPCOMPLETE then decides whether the descriptor is
	 * reapplied. If either key is missing, the store is wiped, a reset is demanded, and the
	 * descriptor is loaded. If no store exists, setup is requested from the descriptor. Any
	 * Throwable wipes the store and reloads from the descriptor with a reset demanded.
	 */
	public static void loadProperties(MIDlet midlet) {
		try {

			// When this read throws, the two descriptor strings are emptied so that later code
			// sees "" and not a partial value.
			try {
				deviceNameJad = midlet.getAppProperty("DEVICE_NAME");
				systemTimeDecrement = midlet
						.getAppProperty("JAD_SYSTEMTIMENEEDDECREMENT");
				fixCenterKeyIssue = midlet
						.getAppProperty("JAD_FIXFORCENTERKEYISSUEINNOKIA");

			} catch (Exception e) {
				systemTimeDecrement = "";
				fixCenterKeyIssue = "";
			}
			// AppState.selectIsFire receives the center-key descriptor value, or "" when reading
			// it failed.
			AppState.selectIsFire = fixCenterKeyIssue;

			if (store.exists()) {
				// Properties were stored before: apply the defaults first,
				// then load the stored properties from the recordstore over them.

				Log.log(0, "(+) Loading properties from RMS...");
				setDefaultProperties();
				// load properties from recordstore first
				store.load();

				// Various loggable classes.
				for (int i = 0; i < logClassNames.length; ++i) {
					String logClassName = logClassNames[i];
					// The label's array index forms the key; saveLogClasses writes the same keys.
					String key = "LOGCLASS_" + i;
					String value = store.getString(key);
					if (value != null) {
						boolean bEnable = BoolUtil.parse(value);
						if (logClassName.equals(protocolServiceLabel)) {
							ContactProtocol.debugLogging = bEnable;
						}
						if (logClassName.equals(wapAuthLabel)) {
							WapAuthService.logEnabled = bEnable;
						}
						// The phonebook and file system states receive the stored flag only when
						// they already exist; otherwise that flag is not applied in this run.
						if (logClassName.equals(phonebookLabel) && PhonebookApi.getState() != null) {
							PhonebookApi.getState().setLogEnabled(bEnable);
						}
						if (logClassName.equals(fileSystemLabel) && FileSystemApi.getState() != null) {
							FileSystemApi.getState().setLogEnabled(bEnable);
						}
					}
				}
				// ---

				// Load the Capabilities
				String sCapAddressbookWait = store
						.getString("CAP_ADDRESSBOOKWAIT");
				String sCapDeleteAndAdd = store
						.getString("CAP_DELETEANDADD");
				String sCapFullSyncOnly = store
						.getString("CAP_FULLSYNCONLY");
				String sCapSocketWait = store.getString("CAP_SOCKETWAIT");
				String sCapUseHeartbeat = store
						.getString("cap_useheartbeat");
				String sCapUseServiceRepaints = store
						.getString("cap_use_service_repaints");
				String sCapAlarmusesGmtOffset = store
						.getString("cap_alarmusesgmtoffset");

				String sCapFillInBlankAddressFields = store
						.getString("cap_fillinblankaddressfields");
				String sCapReadOnlyTwoEmails = store
						.getString("cap_readonlytwoemails");
				String sCapSubtractOneMinToAlarm = store
						.getString("cap_subtractonemintoalarm");
				String sCapUpdateInsteadofaAdd = store
						.getString("cap_updateinsteadofadd");
				String sCapDeleteAndAddFields = store
						.getString("cap_deleteandaddfields");
				String sCapRemoveOtherAddHash = store
						.getString("cap_removeotheraddhash");
				String sCapCommitAfterRemove = store
						.getString("cap_commitafterremove");
				String sCapA747DeleteAndAddUpdate = store
						.getString("cap_a747deleteandaddupdate");
				String sCapSkipAddrPoBox = store
						.getString("cap_skipaddrpobox");
				String sCapDeleteAndAddTel = store
						.getString("cap_deleteandaddtel");
				String sCapRevertZipAndCountry = store
						.getString("cap_revertzipandcountry");
				String sCapSkipTitleInName = store
						.getString("cap_skiptitleinname");

				// Only keys present in the store set flags; absent ones leave capFlags unchanged.
				// Apart from cap_alarmusesgmtoffset, which setDefaultProperties puts as false, the
				// flags then read false through getCapFlag. CAP_DELETEANDADD feeds the flag
				// cap_deleteandaddupdate, matching how saveProperties writes it. The flags loaded
				// here are exactly those saveProperties writes; device-sheet-only flags such as
				// cap_syncsimcontacts come back only from a new sheet.
				if (sCapAddressbookWait != null)
					putCapFlag("cap_addressbookwait",
							BoolUtil.parse(sCapAddressbookWait));
				if (sCapDeleteAndAdd != null)
					putCapFlag("cap_deleteandaddupdate",
							BoolUtil.parse(sCapDeleteAndAdd));
				// This flag makes needsFullContactSync return true regardless of the stored
				// DO_FULL_CONTACT_SYNC value.
				if (sCapFullSyncOnly != null)
					putCapFlag("cap_fullsynconly",
							BoolUtil.parse(sCapFullSyncOnly));
				if (sCapSocketWait != null)
					putCapFlag("cap_socketwait", BoolUtil.parse(sCapSocketWait));
				if (sCapUseHeartbeat != null)
					putCapFlag("cap_useheartbeat",
							BoolUtil.parse(sCapUseHeartbeat));
				if (sCapUseServiceRepaints != null)
					putCapFlag("cap_use_service_repaints",
							BoolUtil.parse(sCapUseServiceRepaints));
				if (sCapAlarmusesGmtOffset != null)
					putCapFlag("cap_alarmusesgmtoffset",
							BoolUtil.parse(sCapAlarmusesGmtOffset));

				if (sCapFillInBlankAddressFields != null)
					putCapFlag("cap_fillinblankaddressfields",
							BoolUtil.parse(sCapFillInBlankAddressFields));
				if (sCapReadOnlyTwoEmails != null)
					putCapFlag("cap_readonlytwoemails",
							BoolUtil.parse(sCapReadOnlyTwoEmails));
				if (sCapSubtractOneMinToAlarm != null)
					putCapFlag("cap_subtractonemintoalarm",
							BoolUtil.parse(sCapSubtractOneMinToAlarm));
				if (sCapUpdateInsteadofaAdd != null)
					putCapFlag("cap_updateinsteadofadd",
							BoolUtil.parse(sCapUpdateInsteadofaAdd));
				if (sCapDeleteAndAddFields != null)
					putCapFlag("cap_deleteandaddfields",
							BoolUtil.parse(sCapDeleteAndAddFields));
				if (sCapRemoveOtherAddHash != null)
					putCapFlag("cap_removeotheraddhash",
							BoolUtil.parse(sCapRemoveOtherAddHash));
				if (sCapCommitAfterRemove != null)
					putCapFlag("cap_commitafterremove",
							BoolUtil.parse(sCapCommitAfterRemove));
				if (sCapA747DeleteAndAddUpdate != null)
					putCapFlag("cap_a747deleteandaddupdate",
							BoolUtil.parse(sCapA747DeleteAndAddUpdate));
				if (sCapSkipAddrPoBox != null)
					putCapFlag("cap_skipaddrpobox",
							BoolUtil.parse(sCapSkipAddrPoBox));
				if (sCapDeleteAndAddTel != null)
					putCapFlag("cap_deleteandaddtel",
							BoolUtil.parse(sCapDeleteAndAddTel));
				if (sCapRevertZipAndCountry != null)
					putCapFlag("cap_revertzipandcountry",
							BoolUtil.parse(sCapRevertZipAndCountry));
				if (sCapSkipTitleInName != null)
					putCapFlag("cap_skiptitleinname",
							BoolUtil.parse(sCapSkipTitleInName));

				// ---

				// Load the log levels
				loadLogLevels();

				// Load the FileTypes
				loadFileTypes();

				Log.log(0, "(-) Loading properties from RMS - Done");

				// This handles the case where there are no properties.
				String server = store.getString("SERVERURL");
				String devName = store.getString("DEVICENAME");
				// Either key missing takes the reset path: for example, a stored SERVERURL with no
				// DEVICENAME still empties the whole store.
				boolean notSetup = (server == null || devName == null);

				if (notSetup) {
					// This is not allowed. There must be a ServerUrl
					// and a DeviceName property stored.
					AppState.setResetRequired(true);
					AppState.setNeedsSetup(false);
					// Deleting and clearing gives an empty store, so loadJadProperties writes
					// into a clean one.
					store.delete();
					store.clear();
					// Rewrites defaults and descriptor values into the emptied store.
					loadJadProperties(midlet);
				} else {
					// We have the ServerUrl and DeviceName property.. so
					// now go ahead and see if we
					// need to load other properties.
					final boolean isComplete = store.getBoolean(
							"SETUPCOMPLETE", false);
					// SETUPCOMPLETE is written only by markSetupComplete; an absent key counts as
					// false.
					if (isComplete == true) {
						// Don't load other properties
						AppState.setNeedsSetup(false);
					} else {
						AppState.setNeedsSetup(true);
						// Setup is incomplete, so descriptor values, including device id, PIN and
						// server URL, overwrite the stored ones just loaded. Capability flags
						// already loaded stay in memory.
						loadJadProperties(midlet);
					}
				}
			} else {
				// If we get here it means that the recordstore does not exist.
				// therefore we must do a full setup. We get the properties
				// from the jad.
				AppState.setNeedsSetup(true);
				// No store exists, so setup is requested and every value comes from the descriptor
				// and the defaults.
				loadJadProperties(midlet);
			}
		} catch (Throwable t) {
			// in the case where something about the stored RMS properties
			// changes, then it makes sense to just load them from the
			// midlet JAD.

			t.printStackTrace();
			// Whatever failed above, the stored data is treated as unusable, wiped, and rebuilt
			// from the descriptor.
			Log.log(3,
					"AppData.loadProp - PersProp corrupted; reloading the app from the JAD...");

			try {
				store.delete();
				store.clear();
			} catch (Throwable ex) {
				Log.log(3,
						"AppData.loadProp - Cannot deleted corrupted Primary RecordStore: "
								+ ex);
			}

			// let's demand that the application must be reset
			AppState.setResetRequired(true);
			// The flags set here are the same as on the missing-properties path: a reset is
			// required and setup is not requested.
			AppState.setNeedsSetup(false);
			store.delete();

			try {
				store.clear();
			} catch (Exception ex) {
			}

			loadJadProperties(midlet);
		}

		// Runs on every path above. The descriptor LANGUAGE is used only when the store has no
		// LANG value, and the result chooses the image set in loadImages.
		if ((language = store.getString("LANG")) == null)
			language = midlet.getAppProperty("LANGUAGE");
	}

	/**
	 * Empties fileTypes first, so after the call only types named in this sheet's data.items
	 * entries are registered. Items alternate key and value:
	 * "cap_socketwait\ntrue\nval_deftimezone\nX" sets one flag and stores DEFTIMEZONE "X". With an
	 * odd count, the last key is logged and the method returns, keeping the pairs already applied.
	 * Cap names are compared lower-cased, so "CAP_SocketWait" matches. Unknown caps are logged and
	 * skipped.
	 */
	static public void parseDeviceProperties(String deviceInfo) {
		fileTypes.clear();
		String trimmedInfo = deviceInfo.trim();
		// The device sheet is a newline separated list of alternating keys
		// and values.
		Vector items = StringUtil.split(trimmedInfo, "\n", '!');
		Enumeration itemsEnum = items.elements();
		while (itemsEnum.hasMoreElements()) {
			String key = (String) itemsEnum.nextElement();
			if (!itemsEnum.hasMoreElements()) {
				Log.log(3, "   Missing value for device property key: ("
						+ key + ")");
				return;
			}
			String value = (String) itemsEnum.nextElement();

			if (key.startsWith("cap_")) {
				boolean flag = BoolUtil.parse(value);
				String capName = key.toLowerCase();
				if (capName.equals("cap_socketwait")) {
					putCapFlag("cap_socketwait", flag);
				} else if (capName.equals("cap_addressbookwait")) {
					putCapFlag("cap_addressbookwait", flag);
				} else if (capName.equals("cap_deleteandaddupdate")) {
					putCapFlag("cap_deleteandaddupdate", flag);
				} else if (capName.equals("cap_fullsynconly")) {
					putCapFlag("cap_fullsynconly", flag);
				} else if (capName.equals("cap_useheartbeat")) {
					putCapFlag("cap_useheartbeat", flag);
				} else if (capName.equals("cap_use_service_repaints")) {
					putCapFlag("cap_use_service_repaints", flag);
				} else if (capName.equals("cap_alarmusesgmtoffset")) {
					putCapFlag("cap_alarmusesgmtoffset", flag);
				} else if (capName.equals("cap_syncsimcontacts")) {
					putCapFlag("cap_syncsimcontacts", flag);
				} else if (capName.equals("cap_dofastmatch")) {
					putCapFlag("cap_dofastmatch", flag);
				} else if (capName.equals("cap_cantdeletestringarrays")) {
					putCapFlag("cap_cantdeletestringarrays", flag);
				} else if (capName.equals("cap_fillinblankaddressfields")) {
					putCapFlag("cap_fillinblankaddressfields", flag);
				} else if (capName.equals("cap_readonlytwoemails")) {
					putCapFlag("cap_readonlytwoemails", flag);
				} else if (capName.equals("cap_subtractonemintoalarm")) {
					putCapFlag("cap_subtractonemintoalarm", flag);
				} else if (capName.equals("cap_updateinsteadofadd")) {
					putCapFlag("cap_updateinsteadofadd", flag);
				} else if (capName.equals("cap_deleteandaddfields")) {
					putCapFlag("cap_deleteandaddfields", flag);
				} else if (capName.equals("cap_removeotheraddhash")) {
					putCapFlag("cap_removeotheraddhash", flag);
				} else if (capName.equals("cap_commitafterremove")) {
					putCapFlag("cap_commitafterremove", flag);
				} else if (capName.equals("cap_a747deleteandaddupdate")) {
					putCapFlag("cap_a747deleteandaddupdate", flag);
				} else if (capName.equals("cap_skipaddrpobox")) {
					putCapFlag("cap_skipaddrpobox", flag);
				} else if (capName.equals("cap_deleteandaddtel")) {
					putCapFlag("cap_deleteandaddtel", flag);
				} else if (capName.equals("cap_revertzipandcountry")) {
					putCapFlag("cap_revertzipandcountry", flag);
				} else if (capName.equals("cap_skiptitleinname")) {
					putCapFlag("cap_skiptitleinname", flag);
				} else {
					Log.log(3, "[!] Unrecognized cap: [" + capName
							+ "]; skipping.");
				}
			}

			// The prefix test is case-sensitive on the raw key, but the name is compared
			// lower-cased. Only user_doinitvalidation is kept, stored among the capability flags,
			// and other user_ keys are dropped silently.
			if (key.startsWith("user_")) {
				boolean flag = BoolUtil.parse(value);
				String userName = key.toLowerCase();
				if (userName.equals("user_doinitvalidation")) {
					putCapFlag("user_doinitvalidation", flag);
				}
				continue;
			}

			if (key.startsWith("val_")) {
				if (key != null && value != null) {
					String valName = key.toLowerCase();
					if (valName.equals("val_backspacekeycode")) {
						try {
							// Only this parse is guarded: a non-numeric backspace code is logged
							// and the rest of the sheet is still read.
							setBackspaceKeyCode(Integer.parseInt(value));
						} catch (NumberFormatException nfe) {
							Log.log(3,
									"Received an invalid value for backspaceKeycode (must be an integer): "
											+ nfe);
						}
					} else if (valName.equals("val_softkeyplacement")) {
						setSoftKeyPlacement(value);
					} else if (valName.equals("val_deftimezone")) {
						setDefaultTimeZone(value);
					} else if (valName.equals("val_file_read_buffer_length")) {
						// This parseInt and the socket-option ones below are unguarded. A
						// NumberFormatException leaves the method, so every later pair in the
						// sheet goes unapplied.
						setFileReadBufferLength(Integer.parseInt(value));
					} else if (valName.equals("val_sockopt_delay")) {
						// socket options are only validated
						Integer.parseInt(value);
					} else if (valName.equals("val_sockopt_linger")) {
						Integer.parseInt(value);
					} else if (valName.equals("val_sockopt_keepalive")) {
						Integer.parseInt(value);
					} else if (valName.equals("val_sockopt_rcvbuf")) {
						Integer.parseInt(value);
					} else if (valName.equals("val_sockopt_sndbuf")) {
						Integer.parseInt(value);
					} else if (valName.equals("val_delay_close_connection")) {
						// Written straight to the store, where getDelayCloseConnection reads it.
						store.putInt("val_delay_close_connection",
								Integer.parseInt(value));
					} else {
						Log.log(3,
								"Found unrecognized value pair in device sheet: ["
										+ valName + ", " + value + "]");
					}
				}
				continue;
			}

			// Any key starting with "data.items", such as "data.items.1", is passed to
			// parseFileInfo, so a sheet may carry several file lists.
			if (key.startsWith("data.items")) {
				parseFileInfo(value);
				continue;
			}

			// phonebook_ keys are handed over whole, prefix included, to the phonebook state.
			if (key.startsWith("phonebook_")) {
				PhonebookApi.getState().setDeviceProperty(key, value);
			}
		}
	}

	/**
	 * Entries are comma-separated, and each entry holds type:flag:dirs:extensions. For example,
	 * photos:1:a^b:"jpg png" registers PHOTOS with directories a and b and extensions jpg and png.
	 * Type names are lower-cased, and unknown names or entries with two fields or fewer are
	 * ignored. With exactly three fields the directories are replaced but the type is not
	 * registered.
	 */
	private static void parseFileInfo(String fileInfo) {
		// create a single vector of the fileinfo ...
		Vector leaves = StringUtil.split(fileInfo, ",", '!');
		Enumeration leavesEnum = leaves.elements();
		while (leavesEnum.hasMoreElements()) {
			String fileInfo_leaf = (String) leavesEnum.nextElement();
			Log.log(1, "  AppData.pFIS - Single file info: "
					+ fileInfo_leaf);

			Vector info = null;

			// break them down again and convert to strings ...
			info = StringUtil.split(fileInfo_leaf, ":", '!');
			Enumeration infoEnum = info.elements();
			if (infoEnum.hasMoreElements()) {
				String typeName = (String) infoEnum.nextElement();
				typeName = typeName.toLowerCase();

				// match the type and get the file type
				FileType fileTypeObj = null;
				if (typeName.equals("ringtones"))
					fileTypeObj = AppLifecycle.RINGTONES;
				else if (typeName.equals("wallpaper"))
					fileTypeObj = AppLifecycle.WALLPAPER;
				else if (typeName.equals("photos"))
					fileTypeObj = AppLifecycle.PHOTOS;
				else if (typeName.equals("videos"))
					fileTypeObj = AppLifecycle.VIDEOS;
				else if (typeName.equals("music"))
					fileTypeObj = AppLifecycle.MUSIC;
				else if (typeName.equals("files"))
					fileTypeObj = AppLifecycle.FILES;

				// if FileType is not null and this is a multi-dir acceptable
				// file type ...
				if ((fileTypeObj != null) && info.size() > 2) {
					// skip the directory flag
					infoEnum.nextElement();
					// The third field is the caret-separated directory list; the second, a flag,
					// has just been skipped.
					String dirString = infoEnum.nextElement().toString();
					Log.log(0, "    AppData.pFIS - MULTI_DIR: "
							+ dirString);

					// set default folders
					fileTypeObj.clearDefaultDirs();
					// and look them up
					if (dirString != null) {
						// The shared FileType constant's directories were cleared just above, so
						// directories from earlier sheets or from stored values do not accumulate.
						Vector dirListing = StringUtil.split(dirString, "^",
								'!');
						Log.log(0,
								"        Default Directories? "
										+ (dirListing == null));
						Log.log(0, "        Default Directory count: "
								+ dirListing.size());
						Enumeration dListEnum = dirListing.elements();
						while (dListEnum.hasMoreElements()) {
							Object dirObj = dListEnum.nextElement();
							// Null list elements are skipped, so they never reach addDefaultDir.
							if (dirObj == null) {
								continue;
							}
							dirString = dirObj.toString();
							fileTypeObj.addDefaultDir(dirString);
							Log.log(0,
									"    AppData.pFIS - default directory: "
											+ dirString);
						}
					}
					Enumeration defaultDirs = fileTypeObj.getDefaultDirs();
					while (defaultDirs.hasMoreElements()) {
						String current = (String) defaultDirs.nextElement();
						Log.log(0,
								"AppData - def dir: " + current);
					}

					// get extensions
					if (infoEnum.hasMoreElements()) {
						String ext = (String) infoEnum.nextElement();
						// Double quotes become spaces and are then trimmed away, so "\"mp3 wav\""
						// becomes "mp3 wav" and splits into mp3 and wav.
						ext = ext.replace('"', ' ');
						ext = ext.trim().toLowerCase();
						Vector extExtract = StringUtil.split(ext, " ", '!');

						// The type is registered only here, after its extensions are set; an entry
						// with no extensions field stays unregistered.
						fileTypeObj.setExtensions(extExtract);

						// register the filetype
						registerFileType(fileTypeObj);
					}
				}
			}
		}
	}

	// ------------------------------------------------------------
	// Utility functions to be used by other classes
	// ------------------------------------------------------------
	public static void doNothing(boolean value) {
	}

	/**
	 * Deletes the store through the instance and then again by name, resets the phonebook and file
	 * system states that exist, and requests setup. Any Throwable is logged, and the steps after
	 * it are skipped, so setup may not be requested. In-memory capability flags and file types are
	 * not touched.
	 */
	public static void deleteRecordStores() {
		try {
			// Delete record stores
			store.delete();
			PropertyStore.deleteStore("cb_rms_prim");

			Log.log(0, "    Success deleting record store (primary).");

			PhonebookState pbState = PhonebookApi.getState();
			if (pbState != null) {
				pbState.reset();
			}

			FileSystemState fsState = FileSystemApi.getState();
			if (fsState != null) {
				fsState.reset();
			}

			AppState.setNeedsSetup(true);
			Log.log(0,
					"    Success deleting record stores (hashes).");
		} catch (Throwable e) {
			Log.log(3,
					"    FAILURE deleting record stores (primary & hashes).");
		}
	}

	// This method saves the current properties to the RMS.
	// Calling this method will save out ALL of the properties.
	public static void saveProperties() throws RecordStoreException {
		// --------------------------
		// Save out the capabilities
		// --------------------------
		boolean capAddressbookWait = getCapFlag("cap_addressbookwait");
		boolean capDeleteAndAdd = getCapFlag("cap_deleteandaddupdate");
		boolean capFullSyncOnly = getCapFlag("cap_fullsynconly");
		boolean capSocketWait = getCapFlag("cap_socketwait");
		boolean capUseHeartbeat = getCapFlag("cap_useheartbeat");
		boolean capUseServiceRepaints = getCapFlag("cap_use_service_repaints");
		boolean capAlarmusesGmtOffset = getCapFlag("cap_alarmusesgmtoffset");

		boolean capFillInBlankAddressFields = getCapFlag("cap_fillinblankaddressfields");
		boolean capReadOnlyTwoEmails = getCapFlag("cap_readonlytwoemails");
		boolean capSubtractOneMinToAlarm = getCapFlag("cap_subtractonemintoalarm");
		boolean capUpdateInsteadofaAdd = getCapFlag("cap_updateinsteadofadd");
		boolean capDeleteAndAddFields = getCapFlag("cap_deleteandaddfields");
		boolean capRemoveOtherAddHash = getCapFlag("cap_removeotheraddhash");
		boolean capCommitAfterRemove = getCapFlag("cap_commitafterremove");
		boolean capA747DeleteAndAddUpdate = getCapFlag("cap_a747deleteandaddupdate");
		boolean capSkipAddrPoBox = getCapFlag("cap_skipaddrpobox");
		boolean capDeleteAndAddTel = getCapFlag("cap_deleteandaddtel");
		boolean capRevertZipAndCountry = getCapFlag("cap_revertzipandcountry");
		boolean capSkipTitleInName = getCapFlag("cap_skiptitleinname");

		// Flags absent from capFlags are written as false, so after a save every flag has a stored
		// value. The first four use upper-case keys, and CAP_DELETEANDADD holds
		// cap_deleteandaddupdate, exactly as loadProperties reads them.
		store.putString("CAP_ADDRESSBOOKWAIT",
				BoolUtil.format(capAddressbookWait));
		store.putString("CAP_DELETEANDADD",
				BoolUtil.format(capDeleteAndAdd));
		store.putString("CAP_FULLSYNCONLY",
				BoolUtil.format(capFullSyncOnly));
		store.putString("CAP_SOCKETWAIT", BoolUtil.format(capSocketWait));
		store.putString("cap_useheartbeat",
				BoolUtil.format(capUseHeartbeat));
		store.putString("cap_use_service_repaints",
				BoolUtil.format(capUseServiceRepaints));

		store.putString("cap_alarmusesgmtoffset",
				BoolUtil.format(capAlarmusesGmtOffset));
		store.putString("cap_fillinblankaddressfields",
				BoolUtil.format(capFillInBlankAddressFields));
		store.putString("cap_readonlytwoemails",
				BoolUtil.format(capReadOnlyTwoEmails));
		store.putString("cap_subtractonemintoalarm",
				BoolUtil.format(capSubtractOneMinToAlarm));
		store.putString("cap_updateinsteadofadd",
				BoolUtil.format(capUpdateInsteadofaAdd));
		store.putString("cap_deleteandaddfields",
				BoolUtil.format(capDeleteAndAddFields));
		store.putString("cap_removeotheraddhash",
				BoolUtil.format(capRemoveOtherAddHash));
		store.putString("cap_commitafterremove",
				BoolUtil.format(capCommitAfterRemove));
		store.putString("cap_a747deleteandaddupdate",
				BoolUtil.format(capA747DeleteAndAddUpdate));
		store.putString("cap_skipaddrpobox",
				BoolUtil.format(capSkipAddrPoBox));
		store.putString("cap_deleteandaddtel",
				BoolUtil.format(capDeleteAndAddTel));
		store.putString("cap_revertzipandcountry",
				BoolUtil.format(capRevertZipAndCountry));
		store.putString("cap_skiptitleinname",
				BoolUtil.format(capSkipTitleInName));

		// --------------------------
		// Save out log levels
		// --------------------------
		String[] levelNames = Log.getLevelNames();
		// One LOGLEVEL_<name> key per level; loadLogLevels reads them back by the same index order
		// from Log.getLevelNames.
		for (int i = 0; i < levelNames.length; ++i) {
			String ln = levelNames[i];
			boolean value = Log.isLevelEnabled(i);
			String key = "LOGLEVEL_" + ln;
			store.putString(key, BoolUtil.format(value));
		}

		saveLogClasses();

		saveFileTypes();

		// The flush comes after every put above, so all values are written together at the end;
		// the method declares RecordStoreException to its caller.
		store.flush();
	}

	// --------------------------------------------------------------------------
	// Methods to put properties
	// --------------------------------------------------------------------------
	private static void setAllowSwitchLanguage(boolean value) {
		store.putBoolean("ALLOW_SWITCH_LANGUAGE", value);
	}

	public static void setAppVersion(String version) {
		store.putString("APPVERSION", version);
	}

	public static void setAutoSyncEnabled(boolean enabled) {
		store.putBoolean("AUTOSYNCENABLED", enabled);
	}

	public static void setAutoSyncSchedule(int schedule) {
		store.putInt("AUTOSYNCSCHEDULE", schedule);
	}

	public static void setAutoSyncDayOfMonth(int dayOfMonth) {
		store.putInt("AUTOSYNCDOM", dayOfMonth);
	}

	public static void setAutoSyncDayOfWeek(int dayOfWeek) {
		store.putInt("AUTOSYNCDOW", dayOfWeek);
	}

	public static void setAutoSyncTime(long time) {
		store.putLong("AUTOSYNCTIME", time);
	}

	public static void setAutoSyncScheduleTime(long scheduleTime) {
		store.putLong("AUTOSYNCSCHEDULETIME", scheduleTime);
	}

	public static void setAutoSyncRetryTime(long retryTime) {
		store.putLong("AUTOSYNCRETRYTIME", retryTime);
	}

	public static void doubleAutoSyncRetryDelay() {
		// Initial delay is set to 15 minutes.
		long currentDelay = store.getLong("AUTOSYNCRETRYDELAY", 900000L);
		// Double, but continue to max at one day.
		long newDelay = currentDelay << 1;
		// Worked example: 900000 doubles to 1800000, 3600000, 7200000, 14400000, 28800000 and
		// 57600000; the next doubling, 115200000, is capped at 86400000.
		if (newDelay > 86400000L) {
			newDelay = 86400000L;
		}

		// Store the new value;
		store.putLong("AUTOSYNCRETRYDELAY", newDelay);
	}

	public static void resetAutoSyncRetryDelay() {
		store.putLong("AUTOSYNCRETRYDELAY", 900000L);
	}

	private static void setBgImageAlignment(int bgImageAlignment) {
		store.putInt("BG_IMAGE_ALIGNMENT", bgImageAlignment);
	}

	private static void setBackspaceKeyCode(int keyCode) {
		store.putInt("BACKSPACEKEYCODE", keyCode);
	}

	/**
	 * Always stores a Boolean object, which getCapFlag's cast depends on.
	 */
	private static void putCapFlag(String key, boolean flag) {
		capFlags.put(key, flag ? new Boolean(true) : new Boolean(false));
	}

	/**
	 * Writes both the stored USEGMTOFFSET key and the in-memory cap_alarmusesgmtoffset flag, so
	 * the two agree.
	 */
	private static void setUseGmtOffset(boolean useGmtOffset) {
		store.putBoolean("USEGMTOFFSET", useGmtOffset);
		putCapFlag("cap_alarmusesgmtoffset", useGmtOffset);
	}

	private static void setDefaultTimeZone(String tzName) {
		store.putString("DEFTIMEZONE", tzName);
	}

	public static void setDeviceName(String deviceName) {
		store.putString("DEVICENAME", deviceName);
	}

	public static void setDoContacts(boolean doContacts) {
		store.putBoolean("DOCONTACTS", doContacts);
	}

	public static void setDoFullContactSync(boolean doFullContactSync) {
		Log.log(1, "AppData.setDoFullContactSync (" + doFullContactSync + ")");
		store.putBoolean("DO_FULL_CONTACT_SYNC", doFullContactSync);
	}

	/**
	 * Only the stored LANG changes, because the parameter shadows the static field. The field
	 * language keeps its value until loadProperties reads LANG again.
	 */
	public static void setLanguage(String language) {
		Log.log(1, "AppData.setLanguage (" + language + ")");
		store.putString("LANG", language);
	}

	public static void setLastSyncComplete(boolean complete) {
		store.putBoolean("LASTSYNCCOMPLETE", complete);
	}

	public static void setLastSyncTime(long time) {
		store.putLong("LASTSYNCTIME", time);
	}

	public static void setLoggerUrl(String loggerUrl) {
		store.putString("LOGGERURL", loggerUrl);
	}

	public static void setLogType(int logType) {
		store.putInt("LOGTYPE", logType);
	}

	/**
	 * A positive count also sets DO_FULL_CONTACT_SYNC to true, and the deleted and updated setters
	 * below follow the same rule. Zero or -1, as setDefaultProperties writes, leaves that flag
	 * alone.
	 */
	public static void setNumContactsAdded(int numContactsAdded) {
		store.putInt("NUM_CONTACTS_ADDED", numContactsAdded);
		if (numContactsAdded > 0) {
			setDoFullContactSync(true);
		}
	}

	public static void setNumContactsDeleted(int numContactsDeleted) {
		store.putInt("NUM_CONTACTS_DELETED", numContactsDeleted);
		if (numContactsDeleted > 0) {
			setDoFullContactSync(true);
		}
	}

	public static void setNumContactsUpdated(int numContactsUpdated) {
		store.putInt("NUM_CONTACTS_UPDATED", numContactsUpdated);
		if (numContactsUpdated > 0) {
			setDoFullContactSync(true);
		}
	}

	public static void setNumContactsReceived(int numContactsReceived) {
		store.putInt("NUM_CONTACTS_RECEIVED", numContactsReceived);
	}

	public static void setNumContactsBackedUp(int numContactsBackedUp) {
		store.putInt("NUM_CONTACTS_BACKEDUP", numContactsBackedUp);
	}

	/**
	 * Keeps digits only: "+1 (234) 567" is stored as "1234567". A null argument leaves the stored
	 * value unchanged.
	 */
	public static void setPhoneNumber(String phoneNumber) {
		if (phoneNumber != null) {
			StringBuffer digitsBuffer = new StringBuffer();
			int length = phoneNumber.length();
			for (int i = 0; i < length; ++i) {
				char ch = phoneNumber.charAt(i);
				if (Character.isDigit(ch)) {
					digitsBuffer.append(ch);
				}
			}
			String phoneNumberDigits = digitsBuffer.toString();
			store.putString("PHONENUMBER", phoneNumberDigits);
		}
	}

	/**
	 * The same value goes under both DEVICEID and SUBID.
	 */
	public static void setDeviceId(String deviceId) {
		store.putString("DEVICEID", deviceId);
		store.putString("SUBID", deviceId);
	}

	/**
	 * The PIN is stored only in transformed form; getPin applies the transform with the same key
	 * on read.
	 */
	public static void setPin(String pin) {
		pin = StringCipher.transform(pin, "%secretkey");
		store.putString("PIN", pin);
	}

	public static void setServerUrl(String serverUrl) {
		store.putString("SERVERURL", serverUrl);
	}

	/**
	 * Always writes true. loadProperties checks this key to decide whether the descriptor is
	 * applied again.
	 */
	public static void markSetupComplete(boolean value) {
		store.putBoolean("SETUPCOMPLETE", true);
	}

	public static void setSmsPort(String smsPort) {
		store.putString("SMSPORT", smsPort);
	}

	private static void setSoftKeyPlacement(String skp) {
		store.putString("SOFTKEYPLACEMENT", skp);
	}

	/**
	 * Writes a base value for every auto-sync, display, contact, log and language key. Most match
	 * the getters' own defaults, but DOCONTACTS is written as true while isContactsSyncEnabled
	 * defaults to false. The -1 contact counts do not trigger a full sync, because only positive
	 * counts do. setUseGmtOffset also clears the cap_alarmusesgmtoffset flag.
	 */
	private static void setDefaultProperties() {
		setAutoSyncEnabled(false);
		setAutoSyncSchedule(-1);
		setAutoSyncDayOfMonth(1);
		setAutoSyncDayOfWeek(1);
		setAutoSyncTime(0);
		setAutoSyncScheduleTime(0);
		setAutoSyncRetryTime(0);
		resetAutoSyncRetryDelay();

		setAllowSwitchLanguage(false);
		setBgImageAlignment(0);
		setBackspaceKeyCode(Integer.MIN_VALUE);

		setDoContacts(true);

		setDoFullContactSync(true);

		setFileReadBufferLength(1024);
		setLanguage("en");
		setLastSyncComplete(false);
		setLastSyncTime(-1);
		setLogType(0);
		setNumContactsAdded(-1);
		setNumContactsDeleted(-1);
		setNumContactsUpdated(-1);
		setSoftKeyPlacement("SE01");
		setUseGmtOffset(false);
	}

	/**
	 * Reads descriptor values into static fields. Inside the first try, any exception stops the
	 * rest of that block. For example, a missing PLATFORMREQUEST_SUPPORTED makes equals throw,
	 * leaving welcomeUrl, authUrl and ctnUrl at "".
	 */
	public static void loadInitialJadProperties(MIDlet midlet) {
		try {
			carrier = midlet.getAppProperty("CARRIER");
			languageProp = midlet.getAppProperty("LANGUAGE");
			deviceNameProp = midlet.getAppProperty("DEVICE_NAME");
			String platformrequest = midlet
					.getAppProperty("PLATFORMREQUEST_SUPPORTED");
			if (platformrequest.equals("yes"))
				platformRequestSupported = true;
			welcomeUrl = midlet.getAppProperty("WELCOME_URL");
			authUrl = midlet.getAppProperty("AUTH_URL");
			ctnUrl = midlet.getAppProperty("CTN_URL");

		} catch (Exception e) {
			System.out.println(" Error In Getting The Jad Parameters " + e);
		}

		try {
			String syncHFiles = midlet
					.getAppProperty("SYNC_HIDDENFILES");
			// Only the exact text "true" turns hidden-file sync on; any other value leaves the
			// field as it was.
			if ((syncHFiles != "") && (syncHFiles != null)
					&& syncHFiles.equals("true"))
				syncHiddenFiles = true;
			PropertyStore.listHidden = syncHiddenFiles;
		} catch (Exception e1) {
			Log
					.log(0,
							" Not Able To Get the Sync HiddenFiles Property On Jad");
		}

		Log.log(0, "(+) Pre-loading initial properties from JAD...");

		String sSkipInitialSplash = midlet
				.getAppProperty("SKIP_INITIAL_SPLASH");
		if (sSkipInitialSplash != null) {
			BoolUtil.parse(sSkipInitialSplash);
		}

		// The local variable shadows the field, which is why the assignment below names AppData
		// explicitly.
		String keywestDisplay = midlet.getAppProperty("KEYWEST_DISPLAY");
		if (keywestDisplay != null) {
			boolean newValue = BoolUtil.parse(keywestDisplay);
			AppData.keywestDisplay = newValue;
		}

		String bErrorMessageDialog = midlet.getAppProperty("A827_ERROR_MESSAGE_DIALOG");
		if (bErrorMessageDialog != null) {
			boolean newValue = BoolUtil.parse(bErrorMessageDialog);
			AppData.errorMessageDialog = newValue;
		}

		String dontUseSMS = midlet.getAppProperty("DontUseSMS");
		if (dontUseSMS != null) {
			BoolUtil.parse(dontUseSMS);
		}

		Log.log(0, "(-) Done pre-loading initial properties from JAD.");
	}

	/**
	 * Starts from setDefaultProperties and then applies the descriptor. Vendor, version, device
	 * name, logger URL, server URL, SMS port and softkey placement are written even when the
	 * descriptor lacks them. The other values replace defaults only when present.
	 */
	private static void loadJadProperties(MIDlet midlet) {
		Log.log(0, "(+) Loading properties from JAD...");
		setDefaultProperties();

		// read in all the app properties related
		// to those that are only applied on fresh
		// application load

		// --------------------------------------
		// BEGIN
		// --------------------------------------

		final String sAllowPhoneNumberEdit = midlet
				.getAppProperty("ALLOW_PHONENUMBER_EDIT");
		final String sAllowSwitchLanguage = midlet
				.getAppProperty("ALLOW_SWITCH_LANGUAGE");
		final String sAppVendor = midlet.getAppProperty("MIDlet-Vendor");
		final String sAppVersion = midlet.getAppProperty("MIDlet-Version");
		final String sBackspaceKeyCode = midlet.getAppProperty("BACKSPACE_KEYCODE");
		final String sBgImageAlignment = midlet.getAppProperty("BG_IMAGE_ALIGNMENT");
		final String sDefaultSoftkeyPlacement = midlet
				.getAppProperty("DEFAULT_SOFTKEY_PLACEMENT");
		final String sDeviceName = midlet.getAppProperty("DEVICE_NAME");
		final String sLanguage = midlet.getAppProperty("LANGUAGE");
		final String sDefaultTimeZone = midlet.getAppProperty("DEF_TIMEZONE");
		final String sAlarmUsesGmtOffset = midlet
				.getAppProperty("ALARM_USES_GMT_OFFSET");
		final String sLoggerUrl = midlet.getAppProperty("LOGGER_URL");
		final String sNetLogging = midlet.getAppProperty("NET_LOGGING");
		final String sPhoneNumber = midlet.getAppProperty("PHONE_NUMBER");
		final String sServerUrl = midlet.getAppProperty("ServerURL");
		final String sProxyUrl = midlet.getAppProperty("ProxyURL");
		final String sSmsPort = midlet.getAppProperty("SMS_PORT");
		final String sWapUrl = midlet.getAppProperty("WAP_URL");

		final String wapGatewayIP = midlet.getAppProperty("WapGatewayIP");
		final String wapGatewayPort = midlet.getAppProperty("WapGatewayPort");
		final String wapGatewayApn = midlet.getAppProperty("WapGatewayAPN");
		final String tunnelAuthUsername = midlet
				.getAppProperty("TunnelAuthUsername");
		final String tunnelAuthPassword = midlet
				.getAppProperty("TunnelAuthPassword");
		final String deviceSide = midlet.getAppProperty("deviceside");
		final String isBlackberry = midlet.getAppProperty("Blackberry");
		final String isBlackberry8700 = midlet.getAppProperty("Blackberry_8700");
		Log.log(0, "final String blackberry_8700" + isBlackberry8700);

		final String username = midlet.getAppProperty("USERNAME");
		final String sPin = midlet.getAppProperty("PIN");

		// The default username below is built from the raw descriptor phone number, not the
		// digit-only form stored here.
		setPhoneNumber(sPhoneNumber);

		// USERNAME wins when present; otherwise phone "5551234" gives device id "000015551234".
		if (username != null)
			setDeviceId(username);
		else
			setDeviceId(makeDefaultUsername(sPhoneNumber));

		// Without a PIN property the stored PIN becomes "0000", transformed like any other.
		if (sPin != null) {
			setPin(sPin);
		} else {
			setPin("0000");
		}

		if (sAllowPhoneNumberEdit != null) {
			boolean newValue = BoolUtil.parse(sAllowPhoneNumberEdit);
			phoneNumberEditAllowed = newValue;
		}
		if (sAllowSwitchLanguage != null) {
			boolean newValue = BoolUtil.parse(sAllowSwitchLanguage);
			setAllowSwitchLanguage(newValue);
		}
		store.putString("APP_VENDOR", sAppVendor);
		setAppVersion(sAppVersion);
		if (sBgImageAlignment != null) {
			// This parseInt is unguarded, so a non-numeric BG_IMAGE_ALIGNMENT throws out of the
			// method before the remaining values are applied.
			int newValue = Integer.parseInt(sBgImageAlignment);
			setBgImageAlignment(newValue);
		}
		setDeviceName(sDeviceName);
		setLoggerUrl(sLoggerUrl);
		if (sNetLogging != null) {
			// NET_LOGGING true gives log type 2, and false gives 0.
			int newValue = BoolUtil.parse(sNetLogging) ? 2 : 0;
			setLogType(newValue);
		}
		setServerUrl(sServerUrl);

		if (sProxyUrl != null) {
			store.putString("PROXYURL", sProxyUrl);
		}
		if (sWapUrl != null) {
			store.putString("WAPURL", sWapUrl);
		}

		setSmsPort(sSmsPort);

		// The placement may be written as null, in which case getSoftKeyPlacement falls back to
		// "SE01".
		setSoftKeyPlacement(sDefaultSoftkeyPlacement);

		if (sDefaultTimeZone != null) {
			setDefaultTimeZone(sDefaultTimeZone);
		}
		if (sAlarmUsesGmtOffset != null) {
			boolean newValue = BoolUtil.parse(sAlarmUsesGmtOffset);
			setUseGmtOffset(newValue);
		}

		if (wapGatewayIP != null) {
			store.putString("WAPGATEWAYIP", wapGatewayIP);
		}
		if (wapGatewayPort != null) {
			store.putString("WAPGATEWAYPORT", wapGatewayPort);
		}
		if (wapGatewayApn != null) {
			store.putString("WAPGATEWAYAPN", wapGatewayApn);
		}
		if (tunnelAuthUsername != null) {
			store.putString("TUNNELAUTHUSERNAME", tunnelAuthUsername);
		}
		if (tunnelAuthPassword != null) {
			store.putString("TUNNELAUTHPASSWORD", tunnelAuthPassword);
		}
		if (deviceSide != null) {
			store.putString("DEVICESIDE", deviceSide);
		}
		if (isBlackberry != null) {
			boolean newValue = BoolUtil.parse(isBlackberry);
			store.putBoolean("BLACKBERRY", newValue);
		}
		if (isBlackberry8700 != null) {
			boolean newValue = BoolUtil.parse(isBlackberry8700);
			Log.log(0, "setBlackberry_8700" + newValue);
			store.putBoolean("BLACKBERRY_8700", newValue);
		}

		// A descriptor load marks the last sync complete, overriding the false that
		// setDefaultProperties wrote.
		setLastSyncComplete(true);

		if (sBackspaceKeyCode != null) {
			try {
				int keyCode = Integer.parseInt(sBackspaceKeyCode);
				setBackspaceKeyCode(keyCode);
			} catch (NumberFormatException nfe) {
				Log.log(3, "Cannot set BACKSPACE_KEYCODE to ["
						+ sBackspaceKeyCode + "]");
			}
		}

		// These two flags are set on every descriptor load and live only in memory; saveProperties
		// does not write them.
		putCapFlag("cap_ordersoftkeys", true);
		putCapFlag("cap_useokandcancel", false);

		// Matching ignores case, so "FR" gives "fr". Any value other than es or fr gives "en", and
		// an absent property keeps the "en" default.
		if (sLanguage != null) {
			String lcLanguage = sLanguage.toLowerCase();
			if (lcLanguage.equals("es")) {
				setLanguage("es");
			} else if (lcLanguage.equals("fr")) {
				setLanguage("fr");
			} else {
				setLanguage("en");
			}
		}

		// --------------------------------------
		// END
		// --------------------------------------
		Log.log(0, "(-) Loading properties from JAD - Done.");
	}

	/**
	 * The prefix is joined to the phone number as text; a null number gives "00001null".
	 */
	public static String makeDefaultUsername(String phoneNumber) {
		return "00001" + phoneNumber;
	}

	private static void setFileReadBufferLength(int fileReadBufferLength) {
		store.putInt("val_file_read_buffer_length", fileReadBufferLength);
	}

	/**
	 * Levels whose key is absent keep their current state. The index order must match the one
	 * saveProperties used when writing.
	 */
	private static void loadLogLevels() {
		String[] levelNames = Log.getLevelNames();
		for (int i = 0; i < levelNames.length; ++i) {
			String ln = levelNames[i];
			String key = "LOGLEVEL_" + ln;
			String value = store.getString(key);
			if (value != null) {
				Log.setLevelEnabled(i, BoolUtil.parse(value));
			}
		}
	}

	/**
	 * For each id in FTD_KEYS, selects the FileType constant and skips ids that have no DOFILES
	 * entry. It then reads directories DEF_DIR_<id>_0, _1 and onward until the first missing
	 * index; with _0 and _1 present and _2 missing, two directories are added. Directories are
	 * appended to those the constant already holds. Count keys are optional.
	 */
	private static void loadFileTypes() {
		Vector keys = store.getVector("FTD_KEYS");
		for (int i = 0; i < keys.size(); ++i) {
			String currKey = (String) keys.elementAt(i);
			if (currKey == null || currKey.length() == 0)
				continue;

			int fTypeId = Integer.parseInt(currKey);
			String key;
			String value;
			FileType fType = null;

			// Get the file type
			switch (fTypeId) {
			// Ids 2, 3, 8, 10, 11 and 12 are the ones mapped here; they match the ids
			// saveFileTypes writes from getId into FTD_KEYS.
			case 2:
				fType = AppLifecycle.RINGTONES;
				break;
			case 3:
				fType = AppLifecycle.WALLPAPER;
				break;
			case 8:
				fType = AppLifecycle.FILES;
				break;
			case 10:
				fType = AppLifecycle.VIDEOS;
				break;
			case 11:
				fType = AppLifecycle.PHOTOS;
				break;
			case 12:
				fType = AppLifecycle.MUSIC;
				break;
			}

			// Do this file type(s)
			key = "DOFILES_" + fTypeId;
			String doFiles = store.getString(key);
			if (doFiles == null) {
				// Invalid or non-existent DoFiles entry
				continue;
			}

			key = "FILE_EXT_" + fTypeId;
			Vector extensions = store.getVector(key);

			for (int j = 0; j < Integer.MAX_VALUE; ++j) {
				key = "DEF_DIR_" + fTypeId + "_" + j;
				// no more directories to check ... this value must be null for
				// continuity!
				value = store.getString(key);
				if (value == null)
					break;

				fType.addDefaultDir(value);
			}

			// Counts
			key = "NUM_FILES_ADDED_" + fTypeId;
			String sNumFilesAdded = store.getString(key);
			key = "NUM_FILES_DELETED_" + fTypeId;
			String sNumFilesDeleted = store.getString(key);
			key = "NUM_FILES_UPDATED_" + fTypeId;
			String sNumFilesUpdated = store.getString(key);

			// Enabled?
			if (doFiles != null) {
				fType.setEnabled(BoolUtil.parse(doFiles));
			}

			// Extensions
			fType.setExtensions(extensions);

			if (sNumFilesAdded != null) {
				int numAdded = Integer.parseInt(sNumFilesAdded);
				fType.setAddedCount(numAdded);
			}

			if (sNumFilesDeleted != null) {
				int numDeleted = Integer.parseInt(sNumFilesDeleted);
				fType.setDeletedCount(numDeleted);
			}

			if (sNumFilesUpdated != null) {
				int numUpdated = Integer.parseInt(sNumFilesUpdated);
				fType.setUpdatedCount(numUpdated);
			}

			// Register
			registerFileType(fType);
		}
	}

	/**
	 * Writes LOGCLASS_<i> for every label. When the phonebook or file system state does not exist,
	 * its flag is saved as false.
	 */
	private static void saveLogClasses() {
		boolean value;
		for (int i = 0; i < logClassNames.length; ++i) {
			String logClassName = logClassNames[i];
			if (logClassName.equals(protocolServiceLabel)) {
				value = ContactProtocol.debugLogging;
			} else if (logClassName.equals(wapAuthLabel)) {
				value = WapAuthService.logEnabled;
			} else if (logClassName.equals(phonebookLabel)) {
				value = PhonebookApi.getState() != null && PhonebookApi.getState().isLogEnabled();
			} else if (logClassName.equals(fileSystemLabel)) {
				value = FileSystemApi.getState() != null && FileSystemApi.getState().isLogEnabled();
			} else {
				value = false;
			}
			String key = "LOGCLASS_" + i;
			store.putString(key, BoolUtil.format(value));
		}
	}

	/**
	 * First writes FTD_KEYS as the list of registered ids in text form, then per type the
	 * directories as DEF_DIR_<id>_<n> from n = 0, DOFILES, FILE_EXT and the three counters.
	 * Directory indexes are contiguous, which loadFileTypes needs because it stops at the first
	 * gap.
	 */
	private static void saveFileTypes() {
		Enumeration en = fileTypes.keys();
		Vector keys = new Vector();
		while (en.hasMoreElements()) {
			Integer key = (Integer) en.nextElement();
			keys.addElement(key.toString());
		}
		store.putVector("FTD_KEYS", keys);

		Enumeration cenum = fileTypes.elements();
		while (cenum.hasMoreElements()) {
			String key;
			FileType fType = (FileType) cenum.nextElement();
			int id = fType.getId();
			boolean bDoFiles = fType.isEnabled();
			Vector fileExts = fType.getExtensions();
			int dirIndex = 0;
			String value;

			// Apply the directories
			Enumeration defDirs = fType.getDefaultDirs();
			while (defDirs.hasMoreElements()) {
				Object dirObj = defDirs.nextElement();
				if (dirObj == null) {
					// A missing directory entry stops the save
					return;
				}

				value = dirObj.toString();
				key = "DEF_DIR_" + id + "_" + dirIndex;
				store.putString(key, value);

				dirIndex++;
			}

			// Save the counters
			int numAdded = fType.getAddedCount();
			int numDeleted = fType.getDeletedCount();
			int numUpdated = fType.getUpdatedCount();

			key = "DOFILES_" + id;
			store.putString(key, BoolUtil.format(bDoFiles));

			key = "FILE_EXT_" + id;
			store.putVector(key, fileExts);

			key = "NUM_FILES_ADDED_" + id;
			store.putInt(key, numAdded);

			key = "NUM_FILES_DELETED_" + id;
			store.putInt(key, numDeleted);

			key = "NUM_FILES_UPDATED_" + id;
			store.putInt(key, numUpdated);
		}
	}

	/**
	 * Always writes false to SUSPECT_SIM_CHANGED.
	 */
	public static void clearSuspectSimChanged(boolean value) {
		store.putBoolean("SUSPECT_SIM_CHANGED", false);
	}

	// --------------------------------------------------------------------------
	// Further accessors of the stored settings
	// --------------------------------------------------------------------------

	public static void loadFromRms(MIDlet midlet) {
		loadProperties(midlet);
	}

	public static int getLogMode() {
		return getLogType();
	}

	/** The id the network log lines carry after "CB:". */
	public static String getClientId() {
		return getPhoneNumber();
	}

	public static String getNetLogTarget() {
		return getLoggerUrl();
	}

	/** The server URL to connect to. */
	public static String getServerUrl() {
		return getFullServerUrl();
	}

	/** The server URL as stored, without the connection parameters. */
	static String getStoredServerUrl() {
		return store.getString("SERVERURL");
	}

	public static String getDefTimezone() {
		return getDefaultTimeZone();
	}

	public static boolean isCapabilityEnabled(String flagName) {
		return getCapFlag(flagName);
	}

	/**
	 * Only the stored data is cleared; capability flags and file types in memory stay until the
	 * next load or device sheet.
	 */
	public static void clearAccountData() {
		deleteRecordStores();
	}

	public static void increaseAutoSyncRetryDelay() {
		doubleAutoSyncRetryDelay();
	}

	/**
	 * The labels of the log classes whose logging is on.
	 */
	public static Vector getLogClasses() {
		// Labels come back in logClassNames order, and a missing phonebook or file system state
		// counts as off.
		Vector labels = new Vector();
		for (int i = 0; i < logClassNames.length; ++i) {
			String label = logClassNames[i];
			boolean on = false;
			if (label.equals(protocolServiceLabel)) {
				on = ContactProtocol.debugLogging;
			} else if (label.equals(wapAuthLabel)) {
				on = WapAuthService.logEnabled;
			} else if (label.equals(phonebookLabel)) {
				on = PhonebookApi.getState() != null && PhonebookApi.getState().isLogEnabled();
			} else if (label.equals(fileSystemLabel)) {
				on = FileSystemApi.getState() != null && FileSystemApi.getState().isLogEnabled();
			}
			if (on) {
				labels.addElement(label);
			}
		}
		return labels;
	}

	/**
	 * Turns on the logging of the log classes whose labels are given, and off for the others.
	 */
	public static void setLogClasses(Vector labels) {
		for (int i = 0; i < logClassNames.length; ++i) {
			String label = logClassNames[i];
			// A null vector turns every class off, and contains compares with equals, so "WAP
			// Auth" must match exactly. These changes stay in memory until saveProperties writes
			// the LOGCLASS keys.
			boolean on = labels != null && labels.contains(label);
			if (label.equals(protocolServiceLabel)) {
				ContactProtocol.debugLogging = on;
			} else if (label.equals(wapAuthLabel)) {
				WapAuthService.logEnabled = on;
			} else if (label.equals(phonebookLabel)) {
				if (PhonebookApi.getState() != null)
					PhonebookApi.getState().setLogEnabled(on);
			} else if (label.equals(fileSystemLabel)) {
				if (FileSystemApi.getState() != null)
					FileSystemApi.getState().setLogEnabled(on);
			}
		}
	}
}
