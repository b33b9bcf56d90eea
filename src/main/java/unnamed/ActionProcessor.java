package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import com.calnorix.cellbackup.j2me.AlarmCalculator;
import com.calnorix.cellbackup.j2me.AppLifecycle;

/**
 * Controls the application's life cycle: start-up, automatic backup scheduling, push messages, dialogs and progress
 * display. Operations are executed asynchronously by ItemSource threads.
 */
public class ActionProcessor implements ResourceKeys, AppLifecycle {

    public static boolean restartPending = false;

    public String statusMessage = "";

    public static int retryCount = 0;

    private static String languageProperty;

    protected MIDlet midlet;

    protected Display display;

    protected WaitScreen screen = new WaitScreen();

    /** The same canvas as screen; the action threads queue their screens on it. */
    protected final WaitScreen canvas = screen;

    private StartupTask listener;

    private ProgressBar minorProgress = new ProgressBar();

    private ProgressBar majorProgress = new ProgressBar();

    private ListItem titleText = new ListItem("");

    private ListItem bodyText = new ListItem("");

    protected int afterCancelAction = 20;

    protected Object lock = new Object();

    /** The running action thread; it clears this once its screen is queued. */
    protected ItemSource runningAction = null;

    protected Payload currentScreen = null;

    /** What the last action started: 4 the registration, 20 a backup, 21 the account update. */
    protected int state = 0;

    /** Set when the user stops the running work (action 2). */
    static boolean stopped = false;

    private int delay = 0;

    private boolean delayLoaded = false;

    private int contactSendTotal = 0, appliedChangeCount = 0, sentContactCount = 0;

    private long lastProgressUpdate = 0L;

    private int fileSendTotal = 0, fileStepCount = 0, doneCount = 0, receiveCount = 0;

    /**
     * Sole constructor of this class.
     */
    public ActionProcessor() {
        AppState.setProcessor(this);
    }

    /**
     * Sets the midlet and the display it uses.
     */
    public final void setMidlet(MIDlet m) {
        this.midlet = m;
        this.display = Display.getDisplay(m);
    }

    /**
     * Sets the listener that receives the progress bar and is notified when processing ends.
     */
    public final void setListener(StartupTask l) {
        this.listener = l;
    }

    /**
     * Shows the splash screen and starts the action matching the way the midlet was launched.
     */
    public final void launch() {
        this.display.setCurrent(this.screen);
        ProgressMonitor p = new ProgressMonitor();
        if ((languageProperty = this.midlet.getAppProperty("ALLOW_SWITCH_LANGUAGE")) != null && languageProperty.equals("true")) {
            if (LocaleSelector.getLanguageChoice() == 1)
                AppData.language = "en";
            else if (LocaleSelector.getLanguageChoice() == 2)
                AppData.language = "fr";
            else if (this.midlet.getAppProperty("LANGUAGE") == null)
                AppData.language = "en";
            else
                AppData.language = this.midlet.getAppProperty("LANGUAGE");
        } else
            AppData.language = this.midlet.getAppProperty("LANGUAGE");

        Image i = null;
        try {
            if (AppData.language.equals("en")) {
                i = Image.createImage("/splash.png");
            } else if (AppData.language.equals("fr")) {
                i = Image.createImage("/FR_splash.png");
            }
        } catch (IOException ioe) {
            Log.write(3, "Could not load splash: " + ioe);
        }
        SplashScreen sc = new SplashScreen();
        sc.setBackground(-1);
        sc.setImage(i, AppData.getBgImageAlignment());
        this.screen.setCurrentView(sc);
        Command c = null;
        if (AppData.language.equals("en")) {
            c = new Command("Exit", Command.EXIT, 1);
        } else if (AppData.language.equals("fr")) {
            c = new Command("Quitter", Command.EXIT, 1);
        }else{ c = new Command("Exit", Command.EXIT, 1);}

        this.screen.addMenuCommand(c);
        ExitListener exLi = new ExitListener(this);
        sc.setExitListener(exLi);
        p.setOpaque(false);
        // Center a progress bar four fifths of the screen wide.
        int screenHeight = this.screen.getHeight();
        int screenWidth = this.screen.getWidth();
        int pw = screenWidth * 4 / 5;
        int ph = p.getFont().getHeight() + 6;
        int px = screenWidth - pw >> 1;
        int py = (screenHeight >> 1) - (ph >> 1);
        p.setSize(pw, ph);
        sc.addComponent(p, px, py);
        sc.layoutChildren();

        sc.refresh();
        AppData.screenWidth = this.screen.getWidth();
        AppData.screenHeight = this.screen.getHeight();

        // Hand the progress bar to the listener.
        StartupTask startupTask = null;
        synchronized (this) {
            startupTask = this.listener;
        }

        if (startupTask != null)
            startupTask.initialize(p);

        boolean startedByAlarm = false;
        boolean autoSyncEnabled = AppData.isAutoSyncEnabled();
        long syncDate = AppData.getAutoSyncScheduleTime();
        long retryDate = AppData.getAutoSyncRetryTime();

        if (autoSyncEnabled) {

            long currentTime = 0;
            if (AppData.systemTimeDecrement != null && AppData.systemTimeDecrement.equals("yes"))
                currentTime = System.currentTimeMillis() + 60 * 60 * 1000;
            else
                currentTime = System.currentTimeMillis();

            // The midlet counts as started by the alarm within three minutes of the scheduled or retry time.
            boolean scheduledDateNear = currentTime >= syncDate && currentTime < (syncDate + 3 * 60 * 1000);
            boolean scheduledDateReached = (scheduledDateNear && retryDate <= currentTime);
            boolean retryDateNear = (currentTime >= retryDate && currentTime < (retryDate + 3 * 60 * 1000));

            startedByAlarm = scheduledDateReached || retryDateNear;
        }

        if (startedByAlarm) {
            AppState.setStartMode(0);
            Log.write(0, "Midlet started by alarm.");
            scheduleRetryAutoSync();
            Log.write(0, "Performing auto backup...");
            AppState.setUnattended(true);
            runTask(12);
            Log.write(0, "...completed auto backup.");
        } else if (isAutoSyncDue()) {
            AppState.setStartMode(1);
            long scheduledDate = AppData.getAutoSyncScheduleTime();

            Log.write(1, "Application missed the last auto backup scheduled for: " + new Date(scheduledDate));
            scheduleRetryAutoSync();
            Log.write(0, "Performing missed auto backup...");
            runTask(13);
            Log.write(0, "...completed missed auto backup.");
        } else {
            boolean pendingMessages = false;
            String[] connections = null;
            if ((connections = PushRegistry.listConnections(true)) != null && connections.length > 0) {
                pendingMessages = true;
            }
            if (pendingMessages) {
                AppState.setStartMode(0);
                this.readPendingMessages();
            } else {
                AppState.setStartMode(1);

                if (AppState.isRecordStoreCorrupted()) {
                    Log.write(0, "RecordStore has been corrupted. Re-running setup.");
                    AppState.setSetupRequired(true);
                    runTask(10);
                } else {
                    if (AppState.isSetupRequired()) {
                        Log.write(0, "Initial setup: creating account.");
                        // Creates a default weekly autosync schedule
                        // on a randomly chosen day and time of day.
                        Log.write(0, "Scheduling default autosync...");
                        try {
                            // Define default values to use.
                            int dayOfWeek = AppLifecycle.WEEKDAYS[BoolUtil.randomInt(0, 7)];
                            int defaultTime = BoolUtil.randomInt(0, 24 * 60 * 60 * 1000);
                            TimeZone tz = BoolUtil.toTimeZone(AppData.getDefaultTimeZone());

                            long scheduledDate = AlarmCalculator.nextWeeklyAlarm(dayOfWeek, defaultTime, tz);

                            // Now, set the alarm.
                            Log.write(0, "Setting alarm...");
                            this.setAlarm(scheduledDate);

                            // Update autosync records.
                            AppData.setAutoSyncEnabled(true);
                            AppData.setAutoSyncSchedule(2);
                            AppData.setAutoSyncDayOfWeek(dayOfWeek);
                            AppData.setAutoSyncTime(defaultTime);
                            AppData.setAutoSyncScheduleTime(scheduledDate);
                            AppData.setAutoSyncRetryTime(0L);
                            AppData.saveProperties();
                            Log.write(0, " Auto sync type: 2");
                            Log.write(0, " Auto sync date: " + new Date(scheduledDate));
                        } catch (Exception ex) {
                            Log.write(3, "Exception scheduling default autosync: " + ex);
                        }
                        runTask(3);
                    } else {
                        Log.write(0, "Account exists: Main application starting.");
                        runTask(118);
                    }
                }
            }
        }
    }

    /**
     * Called when the MIDlet enters the "paused" state.
     */
    public final void suspend() {
        try {
            ActionProcessor.shutdownServices();
        } catch (Throwable e) {
            Log.write(3, "Throwable pausing app: " + e);
        }
    }

    /**
     * Shows the current dialog again.
     */
    public final void refreshView() {
        synchronized (this.lock) {
            if (this.currentScreen != null) {
                ViewUpdater t = new ViewUpdater(this, this.screen, this.currentScreen);
                this.display.callSerially(t);
            }
        }
    }

    /**
     * Schedules a retry when an auto sync is due.
     */
    public final void retryAutoSync() {
        if (isAutoSyncDue()) {
            this.scheduleRetryAutoSync();
        }
    }

    /**
     * Shows the wait dialog and starts the given command in a worker thread; command 500 cancels the running worker.
     */
    private void runTask(int commandId) {
        if (!delayLoaded) {
            delayLoaded = true;
            String delayString;
            if (null != (delayString = midlet.getAppProperty("DELAY_IN_PROCESS"))) {
                try {
                    delay = Integer.parseInt(delayString);
                } catch (Exception e) {
                    delay = 0;
                }
            } else
                delay = 0;
        }
        synchronized (lock) {
            if (500 == commandId) {
                if (null != this.runningAction) {
                    this.runningAction.cancel();
                    if (null != this.currentScreen) {
                        ViewUpdater t = new ViewUpdater(this, screen, this.currentScreen);
                        display.callSerially(t);
                    }
                }
                return;
            }
            AlertDialog taskView = new AlertDialog(getString(172));
            taskView.addItem(new ImageAnimation(AppData.highlightImages, 20));
            taskView.addButton(getString(50), 2, 500);
            taskView.setHandler(this);
            ViewUpdater t = new ViewUpdater(this, screen, taskView);
            display.callSerially(t);

            if (2 != commandId)
                this.afterCancelAction = 20;

            this.runningAction = new ItemSource(this, commandId);

            this.runningAction.start();
        }
        try {
            if (this.delay <= 0)
                return;
            Thread.sleep(delay);
        } catch (Exception e) {
        }
    }

    /**
     * Shuts down the services and marks the last sync as complete.
     */
    protected static void shutdownServices() {
        ServiceManager.shutdown();
        PhonebookApi.close();
        FileSystemApi.close();
        AppData.setLastSyncComplete(true);
    }

    /**
     * Return internationalized text for the input id value.
     */
    protected static String getString(int id) {
        return Messages.getText(id);
    }

    /**
     * True when auto sync is enabled and both the scheduled time and the retry time have passed.
     */
    private static boolean isAutoSyncDue() {
        boolean isDue = false;
        boolean autoSyncEnabled = AppData.isAutoSyncEnabled();
        long scheduledDate = AppData.getAutoSyncScheduleTime();
        long retryDate = AppData.getAutoSyncRetryTime();
        if (autoSyncEnabled) {
            long currentTime = 0;
            if (AppData.systemTimeDecrement != null && AppData.systemTimeDecrement.equals("yes"))
                currentTime = System.currentTimeMillis() + 60 * 60 * 1000;
            else
                currentTime = System.currentTimeMillis();

            boolean scheduledDateDue = (scheduledDate > 0 && scheduledDate <= currentTime);
            boolean retryDateDue = (retryDate <= currentTime);
            isDue = (scheduledDateDue && retryDateDue);
        }
        return isDue;
    }

    /**
     * Reads the pushed text messages and runs the command each one names.
     */
    private void readPendingMessages() {
        Log.write(0, "(+) CBM.readPendingMessages");
        MessageConnection connection = null;
        String[] connections = null;
        if ((connections = PushRegistry.listConnections(true)) == null) {
            return;
        }
        Log.write(0, "    Registry returned " + connections.length + " connections.");
        Message message;
        int i = 0;
        while (i < connections.length) {
            try {
                connection = (MessageConnection) Connector.open(connections[i]);
                if (null == connection) {
                    break;
                }
                message = connection.receive();
                Log.write(0, "        Message[" + i + "] info: ");
                Log.write(0, "          Timestamp: " + message.getTimestamp().getTime());
                Log.write(0, "          Address: " + message.getAddress());
                Log.write(0, "          Type: " + message.getClass().getName());
                TextMessage textMsg = (TextMessage) message;
                String text = textMsg.getPayloadText();
                if (text == null) {
                    this.notifyListener();
                    return;
                }
                text = text.toLowerCase();
                Log.write(0, "          Payload: " + text);

                AppState.setUnattended(true);

                if (text.equals("destroyall")) {
                    AppState.setDestroyRequested(true);
                    this.runTask(2001);
                } else if (text.equals("destroycontacts")) {
                    AppState.setDestroyRequested(true);
                    this.runTask(2002);
                } else if (text.equals("sync"))
                    this.runTask(1001);
                else { // Undefined message.
                    Log.write(3, "CBM.readPendingMessages - Invalid payload message: " + text);
                    this.notifyListener();
                }
            } catch (Throwable t) {
                Log.write(3, "CBM.readPendingMessages - Failed to read messages: " + t.toString());
            } finally {
                if (null != connection) {
                    try {
                        connection.close();
                    } catch (Exception e) {
                        Log.write(3, "CBM.readPendingMessages - Error closing message connection: " + e);
                    }
                }
            }

            i++;
        }
        Log.write(0, "(-) CBM.readPendingMessages");
    }

    /**
     * Calculates and registers the next autosync alarm from the stored schedule.
     */
    protected final void scheduleNextAutoSync() {
        Log.write(0, "Scheduling next autosync...");
        try {
            // Determine schedule values.
            int scheduleType = AppData.getAutoSyncSchedule();
            int dayOfMonth = AppData.getAutoSyncDayOfMonth();
            int dayOfWeek = AppData.getAutoSyncDayOfWeek();
            long timeOfDay = AppData.getAutoSyncTime();
            TimeZone tz = BoolUtil.toTimeZone(AppData.getDefaultTimeZone());
            long scheduledDate = 0;
            // Schedule the next alarm based on the appointed schedule.
            switch (scheduleType) {
            case 1: {
                scheduledDate = calcNextDaily(tz, timeOfDay);
                break;
            }
            case 2: {
                scheduledDate = AlarmCalculator.nextWeeklyAlarm(dayOfWeek, timeOfDay, tz);
                break;
            }
            case 3: {
                scheduledDate = calcNextMonthly(dayOfMonth, tz, timeOfDay);
                break;
            }
            default: {

                Log.write(3, "Unexpected schedule type: " + scheduleType);
                break;
            }
            }
            // Set the actual alarm.
            Log.write(0, "Setting alarm...");
            this.setAlarm(scheduledDate);

            // Reset autosync records. The time to retry
            // the schedule is cleared and the retry
            // delay is reset to its default value.
            AppData.setAutoSyncScheduleTime(scheduledDate);
            AppData.setAutoSyncRetryTime(0L);
            AppData.resetAutoSyncRetryDelay();
            AppData.saveProperties();
            Log.write(0, " Auto sync type: " + scheduleType);
            Log.write(0, " Auto sync date: " + new Date(scheduledDate));
        } catch (Exception ex) {
            Log.write(3, "Exception scheduling next autosync: " + ex);
        }
    }

    /**
     * Registers the next alarm after the schedule has been changed.
     */
    protected final void scheduleBackup() {
        this.scheduleNextAutoSync();
    }

    /**
     * Returns today's time of day, or tomorrow's if that minute has already passed.
     */
    private static long calcNextDaily(TimeZone tz, long timeOfDay) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        if (tz != null) {
            cal.setTimeZone(tz);
        }
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long next = cal.getTime().getTime() + timeOfDay;
        if (60000L * (next / 60000L) <= System.currentTimeMillis()) {
            next += 86400000L;
        }
        return next;
    }

    /**
     * Returns the time of day on the given day of this month, or of the next month if that time has passed.
     */
    private static long calcNextMonthly(int dayOfMonth, TimeZone tz, long timeOfDay) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(Calendar.DATE, dayOfMonth);
        if (tz != null) {
            cal.setTimeZone(tz);
        }
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long next = cal.getTime().getTime() + timeOfDay;
        if (next < System.currentTimeMillis()) {
            cal.setTime(new Date(next));
            if (cal.get(Calendar.MONTH) == Calendar.DECEMBER) {
                cal.set(Calendar.MONTH, Calendar.JANUARY);
                cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1);
            } else {
                cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
            }
            next = cal.getTime().getTime();
        }
        return next;
    }

    /**
     * Registers an alarm for a retry of the auto sync after the current retry delay.
     */
    private void scheduleRetryAutoSync() {
        Log.write(0, "Scheduling retry autosync...");
        try {
            // Calculate the retry date from the
            // current "retry delay" setting.
            long retryDelay = AppData.getAutoSyncRetryDelay();
            long retryDate = 0;

            long currentTime = 0;
            if (AppData.systemTimeDecrement != null && AppData.systemTimeDecrement.equals("yes"))
                currentTime = System.currentTimeMillis() + 60 * 60 * 1000;
            else
                currentTime = System.currentTimeMillis();

            retryDate = currentTime + retryDelay;
            Log.write(0, "Setting alarm...");
            this.setAlarm(retryDate);
            AppData.setAutoSyncRetryTime(retryDate);
            // Set the next "retry delay" value.
            AppData.increaseAutoSyncRetryDelay();
            AppData.saveProperties();
            Log.write(0, " Retry sync date: " + new Date(retryDate));
        } catch (Exception ex) {
            Log.write(3, "Exception scheduling retry autosync: " + ex);
        }
    }

    /**
     * Unregisters the autosync alarm and clears the scheduled and retry times.
     */
    protected final void clearSchedule() {
        Log.write(0, "Disabling autosync");
        try {
            long alarm = 0;
            if (AppData.deviceNameJad.equals("LG0009") || AppData.deviceNameProp.equals("LG0009")) {
                alarm = 9800000000000L;
            }
            this.setAlarm(alarm);
            AppData.setAutoSyncScheduleTime(0L);
            AppData.setAutoSyncRetryTime(0L);
            AppData.saveProperties();
            Log.write(0, "Autosync unscheduled.");
        } catch (Exception ex) {
            Log.write(3, "Exception unscheduling autosync: " + ex);
        }
    }

    /**
     * Registers an alarm for the midlet with the PushRegistry. If alarm is 0, the registered alarm is disabled.
     * 
     * @param alarm
     *            The time when the alarm should go off.
     */
    private void setAlarm(long alarm) {
        if (0 == alarm) {
            Log.write(0, "Disabling alarm.");
        } else {
            Log.write(0, "Registering alarm: " + new Date(alarm));
        }
        if (0 != alarm && AppData.getCapFlag("cap_alarmusesgmtoffset")) {
            TimeZone zone = BoolUtil.toTimeZone(AppData.getDefaultTimeZone());
            if (zone == null) {
                zone = TimeZone.getDefault();
            }
            long offset = zone.getRawOffset();
            Log.write(0, "Adding GMT offset: " + offset);
            alarm += offset;
        }
        try {
            long existing = PushRegistry.registerAlarm(this.midlet.getClass().getName(), alarm);
            Log.write(0, "(Previous alarm: " + new Date(existing) + ")");
        } catch (Throwable t) {
            Log.write(3, "Throwable registering alarm: " + t);
        }
    }

    /**
     * Tells the listener that processing has ended.
     */
    private void notifyListener() {
        StartupTask actualListener = null;
        synchronized (this) {
            actualListener = this.listener;
        }
        if (null != actualListener)
            actualListener.exit();
    }

    /**
     * Result of the account task that ran: codes -11xx, and a success while registering (state 4),
     * come from the registration; codes -12xx, and a success of the account update (state 21),
     * from the account update.
     */
    public final void onResult(short type, String userData) {
        // What the action started is where its cancelled dialog leads (4 the phone number, 21 the options).
        this.afterCancelAction = this.state;
        if (type / 100 == -12 || (0 == type && 21 == this.state)) {
            this.showConfirm(type, userData);
        } else {
            this.showAlert(type, userData);
        }
    }

    /**
     * Shows the dialog for the given result code, or notifies the listener when running unattended.
     */
    public final void showAlert(short type, String userData) {
        if (AppState.isUnattended()) {
            this.notifyListener();
            return;
        }
        String text = null;
        Dialog alert = null;
        switch (type) {
        case -1114:
            text = userData;
            if (userData == null)
                text = getString(136) + '\n' + getString(168);
            alert = new UiColors(text, 95, 70, 2);
            alert.addButton(getString(48), 0, 3);
            break;
        case -1107:
            if (userData != null)
                text = userData;
            else
                text = getString(36);
            alert = new AlertDialog(text);
            alert.addButton(getString(48), 0, 3);
            break;
        case -1106:
            text = getString(136) + '\n' + getString(169);
            alert = new UiColors(text, 95, 70, 2);
            alert.addButton(getString(48), 0, 3);
            break;
        case -1105:
            text = userData;
            if (userData == null)
                text = getString(145);
            alert = new UiColors(text, 95, 70, 2);
            alert.addButton(getString(48), 0, 3);
            break;
        case -1103:
            text = getString(129);
            alert = new UiColors(text, 95, 70, 2);
            alert.addButton(getString(48), 0, this.afterCancelAction);
            break;
        case -1102:
            text = getString(136) + '\n' + getString(170);
            alert = new AlertDialog(text);
            alert.addButton(getString(48), 0, 3);
            break;
        case 0:
            alert = new AlertDialog(getString(22));
            alert.addButton(getString(44), 0, 1001);
            alert.addButton(getString(43), 2, 20);
            break;
        default:
            text = getString(137);
            alert = new AlertDialog(text);
            alert.addButton(getString(48), 0, 3);
        }
        synchronized (this.lock) {
            this.currentScreen = alert;
            alert.setHandler(this);
            ViewUpdater t = new ViewUpdater(this, this.screen, alert);
            this.display.callSerially(t);
        }
    }

    /**
     * Shows the confirmation dialog for the given result code, or notifies the listener when running unattended.
     */
    public final void showConfirm(short type, String userData) {
        if (AppState.isUnattended()) {
            this.notifyListener();
            return;
        }
        String text = null;
        Dialog confirm = null;
        switch (type) {
        case -1208:
            text = userData;
            if (userData == null)
                text = getString(141) + '\n' + getString(168);
            confirm = new UiColors(text, 95, 70, 2);
            confirm.addButton(getString(48), 0, 21);
            break;
        case -1207:
            confirm = new AlertDialog(getString(58));
            confirm.addButton(getString(46), 0, 40);
            break;
        case -1206:
            text = getString(141) + '\n' + getString(169);
            confirm = new UiColors(text, 95, 70, 2);
            confirm.addButton(getString(48), 0, 21);
            break;
        case -1205:
            text = userData;
            if (userData == null)
                text = getString(145);
            confirm = new UiColors(text, 95, 70, 2);
            confirm.addButton(getString(48), 0, 21);
            break;
        case -1203:
            text = getString(129);
            confirm = new UiColors(text, 95, 70, 2);
            confirm.addButton(getString(48), 0, this.afterCancelAction);
            break;
        case -1202:
            text = getString(141) + '\n' + getString(170);
            confirm = new AlertDialog(text);
            confirm.addButton(getString(48), 0, 21);
            break;
        case 0:
            text = getString(20);
            confirm = new UiColors(text, 95, 70, 2);
            confirm.addButton(getString(48), 0, 21);
            break;
        default:
            text = getString(141) + '\n' + getString(168);
            confirm = new AlertDialog(text);
            confirm.addButton(getString(48), 0, 21);
        }
        synchronized (this.lock) {
            this.currentScreen = confirm;
            confirm.setHandler(this);
            ViewUpdater t = new ViewUpdater(this, this.screen, confirm);
            Display.getDisplay(midlet).callSerially(t);
        }
    }

    /**
     * On success, continues with the contacts or file backup when enabled; otherwise shows the result.
     */
    public final void onCheckInResult(short result, String userData) {
        if (0 == result) {
            if (AppData.isContactsSyncEnabled()) {
                PhonebookSource job = new PhonebookSource(this);
                job.start();
                return;
            } else if (AppData.isFileSyncPending()) {
                BackupDialogs.show(this);
                return;
            }
            this.showEventDialog(result, userData);
        } else
            this.showEventDialog(result, userData);
    }

    /**
     * On success, continues with the file backup when pending; otherwise shows the result.
     */
    public final void reportResult(short result, String userData) {
        if (0 == result) {
            if (AppData.isFileSyncPending()) {
                BackupDialogs.show(this);
                return;
            }
            this.showEventDialog(result, userData);
        } else
            this.showEventDialog(result, userData);
    }

    /**
     * Shows the result of a finished operation.
     */
    public final void report(short result, String userData) {
        this.showEventDialog(result, userData);
    }

    /**
     * Shows the dialog for the result of an operation.
     */
    private void showEventDialog(short result, String userData) {
        if (0 == result) {
            // Reset the auto sync schedule.
            if (AppState.getStartMode() == 0 || AppData.getAutoSyncRetryTime() != 0) {
                this.scheduleNextAutoSync();
            }
        }
        if (AppState.isUnattended()) {
            this.notifyListener();
            return;
        }
        String text = null;
        Dialog alert = null;
        switch (result) {
        case -2114:
        case -2014:
        case -1014: {
            text = userData;
            if (userData == null)
                text = getString(157) + '\n' + getString(168);
            alert = new AlertDialog(text);
            alert.addButton(getString(48), 0, 20);
            break;
        }
        case -2107:
        case -2007:
        case -1007: {
            if (userData != null)
                text = userData;
            else
                text = getString(139);
            alert = new AlertDialog(text);
            alert.addButton(getString(48), 0, 20);
            break;
        }
        case -2106:
        case -2006:
        case -1006: {
            text = getString(157) + '\n' + getString(169);
            alert = new AlertDialog(text);
            alert.addButton(getString(48), 0, 20);
            break;
        }
        case -2105:
        case -2005:
        case -1005: {
            text = userData;
            if (userData == null)
                text = getString(145);
            alert = new AlertDialog(text);
            alert.addButton(getString(48), 0, 20);
            break;
        }
        case -1011:
        case -2103:
        case -2003: {
            text = getString(129);
            alert = new UiColors(text, 95, 70, 2);
            alert.addButton(getString(48), 0, this.afterCancelAction);
            break;
        }
        case -2102:
        case -2002:
        case -1002: {
            text = getString(157) + '\n' + getString(170);
            alert = new AlertDialog(text);
            alert.addButton(getString(48), 0, 20);
            break;
        }
        case -2010: {
            text = getString(157) + '\n' + getString(162);
            alert = new AlertDialog(text);
            alert.addButton(getString(48), 0, 20);
            break;
        }
        case -2009: {
            text = getString(157) + '\n' + getString(158);
            alert = new AlertDialog(text);
            alert.addButton(getString(48), 0, 20);
            break;
        }
        case -2008: {
            text = getString(157) + '\n' + getString(159);
            alert = new AlertDialog(text);
            alert.addButton(getString(48), 0, 20);
            break;
        }
        case 0: {
            text = buildSummary();
            alert = new AlertDialog(text);
            alert.setAppearance(UiConstants.SUMMARY_STYLE);
            alert.addButton(getString(49), 0, 20);
            break;
        }
        default: {
            if (!ActionProcessor.restartPending) {
                text = getString(137);
                alert = new AlertDialog(text);
                alert.addButton(getString(48), 0, 20);
            } else {
                this.runTask(20);
                if (ActionProcessor.restartPending) {
                    ActionProcessor.restartPending = false;
                }
            }
        }
        }
        synchronized (this.lock) {
            if (null != alert) {
                this.currentScreen = alert;
                alert.setHandler(this);
                ViewUpdater t = new ViewUpdater(this, this.screen, alert);
                this.display.callSerially(t);
            }
        }
    }

    /**
     * Builds a summary of the contact and file counts of the last sync.
     */
    private static String buildSummary() {
        String contactsAdded = "";
        String contactsDeleted = "";
        String contactsUpdated = "";
        if (AppData.isContactsSyncEnabled()) {
            int numAdded = AppData.getNumContactsAdded();
            int numUpdated = AppData.getNumContactsUpdated();
            int numDeleted = AppData.getNumContactsDeleted();
            String contacts = Messages.getText(2);
            if (numAdded >= 0) {
                contactsAdded = String.valueOf(numAdded) + " " + contacts;
            }
            if (numUpdated >= 0) {
                contactsUpdated = String.valueOf(numUpdated) + " " + contacts;
            }
            if (numDeleted >= 0) {
                contactsDeleted = String.valueOf(numDeleted) + " " + contacts;
            }
        }
        if (AppData.isFileSyncPending()) {
            Enumeration typeEnum = AppData.getFileTypes().elements();
            while (typeEnum.hasMoreElements()) {
                FileType type = (FileType) typeEnum.nextElement();
                if (type.isSelected()) {
                    String singular = type.getLabel();
                    int numAdded = type.getNumAdded();
                    int numDeleted = type.getNumDeleted();
                    int numUpdated = type.getNumUpdated();
                    if (numAdded >= 0) {
                        if (!contactsAdded.equals("")) {
                            contactsAdded = contactsAdded + ", ";
                        }
                        contactsAdded = contactsAdded + numAdded + " " + singular;
                    }
                    if (numDeleted >= 0) {
                        if (!contactsDeleted.equals("")) {
                            contactsDeleted = contactsDeleted + ", ";
                        }
                        contactsDeleted = contactsDeleted + numDeleted + " " + singular;
                    }
                    if (numUpdated >= 0) {
                        if (!contactsUpdated.equals("")) {
                            contactsUpdated = contactsUpdated + ", ";
                        }
                        contactsUpdated = contactsUpdated + numUpdated + " " + singular;
                    }
                }
            }
        }
        String none = Messages.getText(ResourceKeys.SUMMARY_TEXT_IDS[4]);
        if (contactsAdded.length() == 0) {
            contactsAdded = none;
        }
        if (contactsDeleted.length() == 0) {
            contactsDeleted = none;
        }
        if (contactsUpdated.length() == 0) {
            contactsUpdated = none;
        }
        String header1 = Messages.getText(ResourceKeys.SUMMARY_TEXT_IDS[1]);
        String header2 = Messages.getText(ResourceKeys.SUMMARY_TEXT_IDS[2]);
        String header3 = Messages.getText(ResourceKeys.SUMMARY_TEXT_IDS[3]);
        String summary = Messages.getText(ResourceKeys.SUMMARY_TEXT_IDS[0]) + "\n" + header1 + "\n" + contactsAdded + "\n" + header2 + "\n" + contactsDeleted + "\n" + header3 + "\n" + contactsUpdated;
        return summary;
    }

    // Progress methods
    public final void beginSession() {
        this.titleText.setText(getString(123));
        this.titleText.select(0, this.titleText.length());
        this.majorProgress.setText(Messages.getText(149));
        this.sentContactCount = contactSendTotal = appliedChangeCount = 0;
    }

    public final void startReceive(int count) {
        this.minorProgress.configure(1, count, "");
        this.majorProgress.refresh();
    }

    private void tickSyncProgress() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - this.lastProgressUpdate > 1500) {
            this.minorProgress.setValue(this.appliedChangeCount);
            this.lastProgressUpdate = currentTime;
        }
        this.appliedChangeCount++;
    }

    public final void endTransaction() {
        long currentTime = 0;
        if (AppData.systemTimeDecrement != null && AppData.systemTimeDecrement.equals("yes"))
            currentTime = System.currentTimeMillis() + 60 * 60 * 1000;
        else
            currentTime = System.currentTimeMillis();

        if (currentTime - this.lastProgressUpdate > 1500) {
            this.minorProgress.setValue(this.sentContactCount);
            this.lastProgressUpdate = currentTime;
        }
        this.sentContactCount++;
    }

    public final void sendDone() {
        this.minorProgress.clear();
    }

    public final void sendContactCount(int count) {
        this.contactSendTotal = count;
        this.minorProgress.configure(1, this.contactSendTotal, "");
    }

    public final void prepareAdd() {
        this.tickSyncProgress();
    }

    public final void prepareDelete() {
        this.tickSyncProgress();
    }

    public final void prepareUpdate() {
        this.tickSyncProgress();
    }

    public final void endSession() {
        this.majorProgress.refresh();
        this.minorProgress.setValue(this.appliedChangeCount);
    }

    public final void onSyncStart() {
        this.titleText.setText(getString(26));
        this.titleText.select(0, this.titleText.length());
        this.fileSendTotal = this.fileStepCount = this.doneCount = this.receiveCount = 0;
    }

    public final void showWaiting() {
        this.majorProgress.setText(Messages.getText(150));
    }

    public final void onLoadStep() {
        long currentTime = 0;
        if (AppData.systemTimeDecrement != null && AppData.systemTimeDecrement.equals("yes"))
            currentTime = System.currentTimeMillis() + 60 * 60 * 1000;
        else
            currentTime = System.currentTimeMillis();

        if (currentTime - this.lastProgressUpdate > 1500) {
            this.lastProgressUpdate = currentTime;
        }
        this.receiveCount++;
    }

    public final void onReceiveStart(int count) {
        this.minorProgress.configure(1, count, "");
    }

    public final void step() {
        long currentTime = 0;
        if (AppData.systemTimeDecrement != null && AppData.systemTimeDecrement.equals("yes"))
            currentTime = System.currentTimeMillis() + 60 * 60 * 1000;
        else
            currentTime = System.currentTimeMillis();

        if (currentTime - this.lastProgressUpdate > 1500) {
            this.minorProgress.setValue(this.doneCount);
            this.lastProgressUpdate = currentTime;
        }
        this.doneCount++;
    }

    public final void onUploadFile() {
        this.tickRestoreStep();
    }

    public final void onSendStart(int count) {
        this.fileSendTotal = count;
        this.minorProgress.configure(1, this.fileSendTotal, "");
    }

    public final void clearDisplay() {
        this.minorProgress.refresh();
    }

    public final void onFlush() {
        this.clearDisplay();
    }

    public final void onAddFile() {
        this.tickRestoreStep();
    }

    public final void onUpdateFile() {
        this.tickRestoreStep();
    }

    public final void onDeleteFile() {
        this.tickRestoreStep();
    }

    private void tickRestoreStep() {
        long currentTime = 0;
        if (AppData.systemTimeDecrement != null && AppData.systemTimeDecrement.equals("yes"))
            currentTime = System.currentTimeMillis() + 60 * 60 * 1000;
        else
            currentTime = System.currentTimeMillis();

        if (currentTime - this.lastProgressUpdate > 1500) {
            this.minorProgress.setValue(this.fileStepCount);
            this.lastProgressUpdate = currentTime;
        }
        this.fileStepCount++;
    }

    public final void onSendDone() {
        this.majorProgress.refresh();
    }

    public final void onUploadSend(String message, int total) {
        this.majorProgress.setText(getString(41));
        this.majorProgress.refresh();
        this.majorProgress.setText(getString(142) + " " + total + " " + message);
    }

    public final void setStepCount(int value) {
        this.minorProgress.configure(0, value, null);
    }

    public final void onUploadDone() {
        this.minorProgress.refresh();
    }

    public final void clearLog() {
        this.majorProgress.refresh();
    }

    public final void onSoftkey(int instruction) {
        if (instruction < 0)
            return;
        this.runTask(instruction);
    }

    public final void onShown() {
        this.runTask(100);
    }

    public final void onHidden() {
        this.runTask(103);
    }

    public final void onPaused() {
        this.runTask(913);
    }

    /**
     * Sets the display labels of the file types.
     */
    public final void setFileTypeLabels() {
        AppLifecycle.RINGTONES.setLabels(getString(3), getString(9));
        AppLifecycle.WALLPAPER.setLabels(getString(6), getString(12));
        AppLifecycle.FILES.setLabels(getString(5), getString(11));
        AppLifecycle.VIDEOS.setLabels(getString(7), getString(13));
        AppLifecycle.PHOTOS.setLabels(getString(4), getString(10));
        AppLifecycle.MUSIC.setLabels(getString(8), getString(14));
    }

    // Access for the helper classes of this package
    static void finish(ActionProcessor processor) {
        processor.notifyListener();
    }

    static void processCommand(ActionProcessor processor) {
        finish(processor);
    }

    static String getText(int id) {
        return getString(id);
    }

    static void shutdown() {
        shutdownServices();
    }

    /**
     * The device the account is registered with, for the registration information.
     */
    static String getDeviceInfo() {
        return AppData.getDeviceName();
    }

    static void setFirstLabel(ActionProcessor processor, ListItem text) {
        processor.titleText = text;
    }

    static void setSecondLabel(ActionProcessor processor, ListItem text) {
        processor.bodyText = text;
    }

    static void setFirstBar(ActionProcessor processor, ProgressBar monitor) {
        processor.majorProgress = monitor;
    }

    static void setSecondBar(ActionProcessor processor, ProgressBar monitor) {
        processor.minorProgress = monitor;
    }

    static ListItem getFirstLabel(ActionProcessor processor) {
        return processor.titleText;
    }

    static ListItem getSecondLabel(ActionProcessor processor) {
        return processor.bodyText;
    }

    static ProgressBar getFirstBar(ActionProcessor processor) {
        return processor.majorProgress;
    }

    static ProgressBar getSecondBar(ActionProcessor processor) {
        return processor.minorProgress;
    }

    /**
     * Sets the number of major progress steps: 8 for contacts, 12 per selected file type and 2 more.
     */
    static void resetProgress(ActionProcessor processor) {
        int steps = 0;
        if (AppData.isContactsSyncEnabled()) {
            steps += 8;
        }
        Enumeration typeEnum = AppData.getFileTypes().elements();
        while (typeEnum.hasMoreElements()) {
            FileType type = (FileType) typeEnum.nextElement();
            if (type.isSelected()) {
                steps += 12;
            }
        }
        steps += 2;
        Log.write(1, "Number of major progress bar steps: " + steps);
        processor.majorProgress.configure(1, steps, "");
    }

    static String buildSummaryText() {
        return buildSummary();
    }
}
