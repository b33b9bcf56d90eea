/*
 * Turns one numeric action code into the next screen, changing stored settings on the way, and can
 * start a network task once that screen is published. run() hands the code to execute(), whose
 * switch builds a screen, updates AppState and InputState, or calls execute() again for a
 * follow-on action. Every screen and task is then published in one block that holds owner.lock,
 * the same lock cancel() takes, so a cancelled thread never replaces the display. InputState holds
 * the values entered on one screen until a later action checks or saves them.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

import com.calnorix.cellbackup.j2me.CBUtils;
import com.calnorix.cellbackup.j2me.CalendarLabels;
import com.calnorix.cellbackup.j2me.InputState;
import com.calnorix.cellbackup.j2me.NetLogger;

/**
 * Executes one action requested by the ActionProcessor on its own thread.
 * The action builds the next screen and, unless the thread was cancelled
 * in the meantime, hands that screen to the display and starts any
 * background task the action needs.
 */
class ActionThread extends Thread implements AppMidlet, ConfigHolder, Controller {
    /**
     * Written by cancel() and read by the publication block at the end of execute(), both while
     * holding owner.lock; once true, that block neither shows the built screen nor starts a
     * background task.
     */
    private boolean cancelled; // accessed in synch block
    /**
     * Code that run() passes to execute(): 1 finishes the processor, every other value selects a
     * case of the switch, and a code with no case builds nothing.
     */
    private int action;
    /**
     * Supplies the shared lock, the canvas and display used to queue screens, and the state,
     * currentScreen and runningAction fields this thread writes; background tasks also receive it
     * as their owner.
     */
    private ActionProcessor owner;

    /** Simple constructor for a thread to handle an action request */
    public ActionThread(ActionProcessor actionProcessor, int actionCode) {
        owner = actionProcessor;
        // Starts false, so the screen built by execute() is published unless cancel() runs before
        // the publication block takes the lock.
        cancelled = false;
        action = actionCode;
    }

    /** Called when the ActionProcessor is about to switch states. */
    public final void cancel() {
        // Because the publication block takes the same lock, a cancel either lands before the
        // screen is queued, so nothing is shown or started, or after it, and then has no effect on
        // this thread.
        synchronized (owner.lock) {
            cancelled = true;
        }
    }

    /** Wrapper for execute() which provides thread-level exception catching */
    public final void run() {
        // Any Throwable from execute() ends the thread here after a level 3 log line and a stack
        // trace; if it is thrown before the publication block, no screen is queued and no task
        // starts.
        try {
            execute(action);
        }
        catch (Throwable t) {
            Log.log(3, "ActionProcessor: TL Throwable: " + t);
            t.printStackTrace();
        }
    }

    // -----------------------------------------------------------------------
    //
    //  ACTION THREAD LOGIC BLOCK
    //
    // -----------------------------------------------------------------------
    //
    private void execute(int actionCode) {
        // Action 1 hands control straight to ActionProcessor.finish and returns, so the
        // publication block never runs: nothing is queued and runningAction is left as it was.
        if (actionCode == 1) {
            ActionProcessor.finish(owner);
            return;
        }

        // Stays null for actions that only change state or that delegate to a nested execute()
        // call; a null screen is never queued by the block below.
        Payload screen = null;
        // background task started once the screen is shown (0 = none)
        int backgroundTask = 0;

        // Each case either fills screen (and perhaps backgroundTask) and breaks to the shared
        // publication block, or calls execute() again and then returns or breaks. A nested call
        // runs its own publication block, so the outer block sees screen still null and only
        // clears runningAction again. The last argument of every addCommand call matches a code
        // handled by this same switch.
        switch (actionCode) {

          // Builds no screen; this is also the action that action 51 gives any language entry it
          // has no mapping for.
          case 0:
            screen = null;
            break;

          case 2:
            // stopped is set before shutdown() runs; screen stays null, so the publication block
            // queues nothing afterwards.
            ActionProcessor.stopped = true;
            ActionProcessor.shutdown();
            break;

          case 3:
            // A plain text screen whose two commands lead to action 4 and to action 1, and action
            // 1 finishes the processor.
            screen = new TextAreaScreen(ActionProcessor.getText(15));
            screen.addCommand(ActionProcessor.getText(52), 0, 4);
            screen.addCommand(ActionProcessor.getText(42), 2, 1);
            break;

          // ---------------------------------------
          //   Phone number entry / registration
          // ---------------------------------------

          case 4: {
            // If AppState.isPhoneNumberEditAllowed(), the PIN scratch values are cleared and an
            // editable 10-character number field is shown, prefilled with any number already held
            // in InputState. Otherwise control skips the if and builds a text screen that shows
            // the stored phone number.
            if (AppState.isPhoneNumberEditAllowed()) {
                InputState.pin = null;
                InputState.confirmPin = null;
                MultiTapField phoneField = new MultiTapField(10, 0);
                phoneField.setEditable(true);
                if (InputState.phoneNumber != null) {
                    phoneField.setText(InputState.phoneNumber);
                }
                phoneField.addListener(new PhoneNumberSetter(this));
                TextLabel phoneLabel = new TextLabel(StringTable.getString(133));
                phoneLabel.setSelectable(false);
                phoneLabel.setFocusable(false);
                phoneLabel.setWidth(owner.canvas.getWidth());
                OptionsScreen phoneScreen = new OptionsScreen();
                phoneScreen.addItem(phoneLabel);
                // The field is added already selected; the confirm command on this screen leads to
                // action 9, which validates and saves InputState.phoneNumber.
                phoneScreen.addItemSelected(phoneField, true);
                screen = phoneScreen;
                phoneScreen.addCommand(ActionProcessor.getText(52), 0, 9);
                screen.addCommand(ActionProcessor.getText(46), 2, 3);
                break;
            }
            // Text 56, the stored phone number and text 57 are joined with a blank line between
            // each part; the confirm command leads to action 5 and back leads to action 3.
            String registeredText = ActionProcessor.getText(56) + "\n\n" + AppState.getPhoneNumber() + "\n\n"
                    + ActionProcessor.getText(57);
            screen = new TextAreaScreen(registeredText);
            screen.addCommand(ActionProcessor.getText(52), 0, 5);
            screen.addCommand(ActionProcessor.getText(46), 2, 3);
            break;
          }

          // A new PIN entry clears both the PIN and its confirmation, so values left from an
          // earlier attempt cannot pass the checks in actions 115 and 7. The masked field holds 12
          // characters, the same upper bound isValidNumber allows.
          case 5: {
            InputState.confirmPin = null;
            InputState.pin = null;
            MultiTapField pin = new MultiTapField(12, 0);
            pin.enableMasking(true);
            pin.setEditable(true);
            pin.addListener(new PinSetter(this));
            LayoutItem pinLabel = new ListItem(ActionProcessor.getText(54));
            pinLabel.setSelectable(false);
            pinLabel.setFocusable(false);
            OptionsScreen createAccountPin = new OptionsScreen();
            createAccountPin.addItem(pinLabel);
            createAccountPin.addItemSelected(pin, true);
            screen = createAccountPin;
            // The confirm command leads to action 115, which checks InputState.pin before asking
            // for it a second time.
            createAccountPin.addCommand(ActionProcessor.getText(52), 0, 115);
            screen.addCommand(ActionProcessor.getText(46), 2, 4);
            break;
          }

          case 7:
            try {
                // Checks run in a fixed order: a missing PIN gives code 1, a confirmation that
                // differs gives code 2, and a PIN outside 4 to 12 numeric characters gives code 1.
                // For example "1234" confirmed as "1243" fails equals with code 2, while "12"
                // confirmed as "12" passes equals but fails isValidNumber with code 1.
                if (InputState.pin == null) {
                    throw new AuthException(1);
                }
                if (!InputState.pin.equals(InputState.confirmPin)) {
                    throw new AuthException(2);
                }
                if (!isValidNumber(InputState.pin)) {
                    throw new AuthException(1);
                }
                // The PIN is stored only after every check passes. The wait screen then receives an
                // ImageAnimation, backgroundTask 2 makes the publication block start a
                // RegistrationTask, and owner.state becomes 4.
                AppState.setPin(InputState.pin);
                // transient processing (registration check-in)
                TextAreaScreen patienceScreen = new TextAreaScreen(ActionProcessor.getText(132));
                patienceScreen.handleAction(new ImageAnimation(AppState.busyImages, 20));
                screen = patienceScreen;
                patienceScreen.addCommand(ActionProcessor.getText(50), 2, 2);
                backgroundTask = 2;
                owner.state = 4;
                break;
            }
            catch (AuthException ex) {
                String errorMessage;

                // Error code 2 picks text 37 and any other code picks text 36. A non-null detail
                // carried by the exception replaces either message, and the alert's back command
                // returns to action 4.
                switch (ex.getErrorCode()) {
                  case 2:
                    errorMessage = ActionProcessor.getText(37);
                    break;
                  default:
                    errorMessage = ActionProcessor.getText(36);
                    break;
                }

                String detailedMessage = ((ex.getDetail() != null)
                    ? ex.getDetail() : errorMessage);
                AlertScreen errorAlert = new AlertScreen(
                    detailedMessage, 95, 70, 2);
                screen = errorAlert;
                errorAlert.addCommand(ActionProcessor.getText(46), 2, 4);
                break;
            }

          case 9:
            try {
                // A missing number or one shorter than 7 characters gets the text 39 alert:
                // "555123" (6 characters) fails and "5551234" passes. No upper bound or digit test
                // is applied here.
                if (InputState.phoneNumber == null) {
                    throw new PhoneNumberException();
                }
                if (InputState.phoneNumber.length() < 7) {
                    throw new PhoneNumberException();
                }
                // The number and the account id derived from it are set and saved before moving
                // on; if saveSettings throws RecordStoreException, the text 40 alert is shown
                // instead of the PIN screen. The log source is then tagged with the stored number.
                AppState.setPhoneNumber(InputState.phoneNumber);
                AppState.setAccountId(AppState.toAccountId(InputState.phoneNumber));
                AppState.saveSettings();
                Log.setSource("CB:" + AppState.getPhoneNumber());
                // Moves on to the PIN-creation screen of action 5. Without this return, control
                // would leave the try and fall through into case 10, replacing the screen.
                // Returning also skips this call's publication block, because the nested call has
                // already run its own.
                execute(5);
                return;
            }
            catch (PhoneNumberException ex) {
                AlertScreen errorAlert = new AlertScreen(ActionProcessor.getText(39), 95, 70, 2);
                screen = errorAlert;
                errorAlert.addCommand(ActionProcessor.getText(46), 2, 4);
                break;
            }
            catch (RecordStoreException ex) {
                AlertScreen errorAlert = new AlertScreen(ActionProcessor.getText(40), 95, 70, 2);
                screen = errorAlert;
                errorAlert.addCommand(ActionProcessor.getText(46), 2, 4);
                break;
            }

          case 10:
            // A text screen whose only command leads to action 3.
            screen = new TextAreaScreen(ActionProcessor.getText(146));
            screen.addCommand(ActionProcessor.getText(48), 0, 3);
            break;

          case 11:
            // Drawn in FrameCanvas.font; its only command leads to action 1, which finishes the
            // processor.
            screen = new TextAreaScreen(ActionProcessor.getText(135));
            screen.setFont(FrameCanvas.font);
            screen.addCommand(ActionProcessor.getText(42), 0, 1);
            break;

          // ---------------------------------------
          //   Wait screens followed by the progress screen
          // ---------------------------------------

          case 12: {
            // The wait screen goes straight to callSerially instead of into screen. It is queued
            // at once, outside the lock and without setting owner.currentScreen, and ahead of
            // whatever the nested execute(1001) publishes. Its back command leads to action 1.
            TextAreaScreen waitScreen = new TextAreaScreen(ActionProcessor.getText(23));
            waitScreen.addCommand(ActionProcessor.getText(42), 2, 1);
            ProcessRunnable task = new ProcessRunnable(owner, owner.canvas, waitScreen);
            owner.display.callSerially(task);
            execute(1001);
            break;
          }

          // Same pattern as action 12, with text 24 and a back command that leads to action 15.
          case 13: {
            TextAreaScreen waitScreen = new TextAreaScreen(ActionProcessor.getText(24));
            waitScreen.addCommand(ActionProcessor.getText(50), 2, 15);
            ProcessRunnable task = new ProcessRunnable(owner, owner.canvas, waitScreen);
            owner.display.callSerially(task);
            execute(1001);
            break;
          }

          // MainMenu.prepare() runs before the nested call builds and publishes the action 20
          // menu; the outer break then publishes nothing, because screen is still null here.
          case 15:
            MainMenu.prepare();
            execute(20);
            break;

          // Same pattern as action 12, with text 25 and a back command that leads to action 2.
          case 16: {
            TextAreaScreen waitScreen = new TextAreaScreen(ActionProcessor.getText(25));
            waitScreen.addCommand(ActionProcessor.getText(50), 2, 2);
            ProcessRunnable task = new ProcessRunnable(owner, owner.canvas, waitScreen);
            owner.display.callSerially(task);
            execute(1001);
            break;
          }

          // ---------------------------------------
          //   Menus
          // ---------------------------------------

          // the start of a registered user opens the main menu
          case 118:
          case 20: {
            // The four string ids label the entries, and IdGroups.MAIN_ACTIONS supplies each
            // entry's action by index. Command 201 is the select key handled further down, and
            // back leads to action 1.
            int[] menuIds = {90, 91, 92, 93};
            screen = new ItemMenu(StringTable.getStrings(menuIds), AppState.icons, IdGroups.MAIN_ACTIONS);
            screen.addCommand(ActionProcessor.getText(125), 0, 201);
            screen.addCommand(ActionProcessor.getText(42), 2, 1);
            break;
          }

          case 21: {
            // optionIds and optionActions are parallel arrays. The loop copies matching pairs into
            // two Vectors and drops the pair whose action is 51 when AppState.supportsLanguages()
            // is false. Without language support the menu gets ids {94, 95, 96, 98, 99} and
            // actions {24, 30, 40, 60, 25}; with support all six pairs remain.
            int[] optionIds = {94, 95, 96, 97, 98, 99};
            int[] optionActions = {24, 30, 40, 51, 60, 25};
            Vector shownIds = new Vector();
            Vector shownActions = new Vector();
            for (int i = 0; i < optionActions.length; i++) {
                int optionId = optionIds[i];
                int optionAction = optionActions[i];
                switch (optionAction) {
                  case 51:
                    // the language entry is only offered when supported
                    if (AppState.supportsLanguages()) {
                        shownIds.addElement(new Integer(optionId));
                        shownActions.addElement(new Integer(optionAction));
                    }
                    break;
                  default:
                    shownIds.addElement(new Integer(optionId));
                    shownActions.addElement(new Integer(optionAction));
                    break;
                }
            }
            // Both arrays are sized from shownActions, which always matches shownIds in size
            // because every addElement above is done in pairs.
            int[] menuIds = new int[shownActions.size()];
            int[] menuActions = new int[shownActions.size()];
            for (int i = 0; i < menuActions.length; i++) {
                menuIds[i] = ((Integer) shownIds.elementAt(i)).intValue();
                menuActions[i] = ((Integer) shownActions.elementAt(i)).intValue();
            }
            screen = new ItemMenu(StringTable.getStrings(menuIds), AppState.icons, menuActions);
            screen.addCommand(ActionProcessor.getText(125), 0, 201);
            screen.addCommand(ActionProcessor.getText(46), 2, 20);
            break;
          }

          // Text screens 22, 25 and 35 share one shape: drawn in FrameCanvas.font, with a single
          // back command to the menu of action 20, 21 or 30 respectively.
          case 22:
            screen = new TextAreaScreen(ActionProcessor.getText(17));
            screen.setFont(FrameCanvas.font);
            screen.addCommand(ActionProcessor.getText(46), 2, 20);
            break;

          // ---------------------------------------
          //   About
          // ---------------------------------------

          case 23: {
            // AppState.aboutScreenImage fills the screen, built with the extra 0 argument; the
            // application version is added as a separate non-focusable line.
            screen = new TextAreaScreen(AppState.aboutScreenImage, 0);
            LayoutItem aboutVersion = new ListItem(AppState.getAppVersion());
            aboutVersion.setFont(FrameCanvas.font);
            aboutVersion.setSelectable(false);
            aboutVersion.setFocusable(false);
            LayoutItem aboutPanel = new Panel();
            // The panel's height is the canvas height minus the version item's height, so a
            // 320-pixel canvas and a 20-pixel line give 300 above it.
            aboutPanel.setSize(0, owner.canvas.getHeight() - aboutVersion.getHeight());
            screen.addItem(aboutPanel);
            screen.addItem(aboutVersion);
            screen.addCommand(ActionProcessor.getText(46), 2, 20);
            break;
          }

          // ---------------------------------------
          //   Register
          // ---------------------------------------

          case 24: {
            // Text 56 with the phone number, then text 64 with ActionProcessor.getDeviceInfo(),
            // make up one block of text; back returns to the options menu of action 21.
            String registrationText = ActionProcessor.getText(56) + "\n" +
                              AppState.getPhoneNumber() + "\n\n";

            registrationText += ActionProcessor.getText(64) + "\n" + ActionProcessor.getDeviceInfo();

            screen = new TextAreaScreen(registrationText);
            screen.setFont(FrameCanvas.font);
            screen.addCommand(ActionProcessor.getText(46), 2, 21);
            break;
          }

          case 25:
            screen = new TextAreaScreen(ActionProcessor.getText(18));
            screen.setFont(FrameCanvas.font);
            screen.addCommand(ActionProcessor.getText(46), 2, 21);
            break;

          // ---------------------------------------
          //   Auto-backup
          // ---------------------------------------

          case 30:
            // buildAutoBackupScreen() returns the base schedule menu; for stored modes 1 to 3 it
            // also holds the current schedule line and the entries for actions 34 and 35.
            screen = buildAutoBackupScreen();
            screen.addCommand(ActionProcessor.getText(125), 0, 201);
            screen.addCommand(ActionProcessor.getText(46), 2, 21);
            break;

          case 31: {
            // Cases 31, 32 and 33 share this setup. The stored backup time is loaded into a
            // Calendar in the configured zone, or in the device default when DateUtil.getTimeZone
            // returns null. InputState.timeMillis is seeded with that time, so the confirm action
            // reads the stored time unless something sets a new one first.
            TimeZone timeZone = DateUtil.getTimeZone(AppState.getTimeZoneId());
            Calendar scheduledTime;
            if (timeZone != null) {
                scheduledTime = Calendar.getInstance(timeZone);
            }
            else {
                scheduledTime = Calendar.getInstance();
            }
            scheduledTime.setTime(new Date(AppState.getTimeMillis()));
            InputState.timeMillis = scheduledTime.getTime().getTime();
            LayoutItem timeLabel = new ListItem(ActionProcessor.getText(62));
            timeLabel.setSelectable(false);
            timeLabel.setFocusable(false);
            // The picker receives both the time and the Calendar's zone, so it shows the stored
            // time as seen in the configured zone.
            TimePicker timePicker = new TimePicker(scheduledTime.getTime(), scheduledTime.getTimeZone());
            timePicker.addListener(new BackupTimeSetter(this));
            OptionsScreen dailyOptions = new OptionsScreen();
            dailyOptions.addItem(timeLabel);
            dailyOptions.addItemSelected(timePicker, true);
            screen = dailyOptions;
            // Confirm leads to action 36, which reads InputState.timeMillis; cancel returns to the
            // schedule menu of action 30 without saving anything.
            dailyOptions.addCommand(ActionProcessor.getText(51), 0, 36);
            screen.addCommand(ActionProcessor.getText(50), 2, 30);
            break;
          }

          case 32: {
            TimeZone timeZone = DateUtil.getTimeZone(AppState.getTimeZoneId());
            Calendar scheduledTime;
            if (timeZone != null) {
                scheduledTime = Calendar.getInstance(timeZone);
            }
            else {
                scheduledTime = Calendar.getInstance();
            }
            scheduledTime.setTime(new Date(AppState.getTimeMillis()));
            InputState.timeMillis = scheduledTime.getTime().getTime();
            // Seeded with Calendar.DAY_OF_WEEK, which runs from 1 to 7 starting with Sunday;
            // action 37 saves this value as the weekly day.
            InputState.weekday = scheduledTime.get(Calendar.DAY_OF_WEEK);
            LayoutItem timeLabel = new ListItem(ActionProcessor.getText(62));
            LayoutItem dayLabel = new ListItem(ActionProcessor.getText(63));
            timeLabel.setSelectable(false);
            dayLabel.setSelectable(false);
            timeLabel.setFocusable(false);
            dayLabel.setFocusable(false);
            TimePicker timePicker = new TimePicker(scheduledTime.getTime(), scheduledTime.getTimeZone());
            timePicker.addListener(new BackupTimeSetter(this));
            NavigableListItem daySelector = new StepperItem(StringTable.getStrings(IdGroups.WEEKDAY_IDS));
            // Stepper indexes are zero-based, so DAY_OF_WEEK 1 selects index 0 and DAY_OF_WEEK 7
            // selects index 6 of the IdGroups.WEEKDAY_IDS strings.
            daySelector.setSelectedIndex(scheduledTime.get(Calendar.DAY_OF_WEEK) - 1);
            daySelector.setListener(new WeekdaySetter(this));
            OptionsScreen weeklyOptions = new OptionsScreen();
            weeklyOptions.addItem(timeLabel);
            weeklyOptions.addItemSelected(timePicker, true);
            weeklyOptions.addItem(dayLabel);
            weeklyOptions.addItemSelected(daySelector, true);
            screen = weeklyOptions;
            weeklyOptions.addCommand(ActionProcessor.getText(51), 0, 37);
            screen.addCommand(ActionProcessor.getText(50), 2, 30);
            break;
          }

          case 33: {
            TimeZone timeZone = DateUtil.getTimeZone(AppState.getTimeZoneId());
            Calendar scheduledTime;
            if (timeZone != null) {
                scheduledTime = Calendar.getInstance(timeZone);
            }
            else {
                scheduledTime = Calendar.getInstance();
            }
            scheduledTime.setTime(new Date(AppState.getTimeMillis()));
            InputState.timeMillis = scheduledTime.getTime().getTime();
            // The day of the month is seeded into InputState.dayOfMonth, which action 38 saves.
            InputState.dayOfMonth = scheduledTime.get(Calendar.DAY_OF_MONTH);
            LayoutItem timeLabel = new ListItem(ActionProcessor.getText(62));
            LayoutItem dayLabel = new ListItem(ActionProcessor.getText(63));
            timeLabel.setSelectable(false);
            dayLabel.setSelectable(false);
            timeLabel.setFocusable(false);
            dayLabel.setFocusable(false);
            TimePicker timePicker = new TimePicker(scheduledTime.getTime(), scheduledTime.getTimeZone());
            timePicker.addListener(new BackupTimeSetter(this));
            StepperItem daySelector = new StepperItem(CalendarLabels.DAYS_OF_MONTH);
            // The stepper shows CalendarLabels.DAYS_OF_MONTH with a zero-based index, so day 15
            // selects index 14; the day that gets saved comes from InputState.dayOfMonth, not from
            // this index.
            daySelector.setSelectedIndex(scheduledTime.get(Calendar.DAY_OF_MONTH) - 1);
            daySelector.setPosition(100, 35);
            daySelector.setListener(new DayOfMonthSetter(this));
            OptionsScreen monthlyOptions = new OptionsScreen();
            monthlyOptions.addItem(timeLabel);
            monthlyOptions.addItemSelected(timePicker, true);
            monthlyOptions.addItem(dayLabel);
            monthlyOptions.addItemSelected(daySelector, true);
            screen = monthlyOptions;
            monthlyOptions.addCommand(ActionProcessor.getText(51), 0, 38);
            screen.addCommand(ActionProcessor.getText(50), 2, 30);
            break;
          }

          // auto-backup on/off
          case 34:
            // The scheduler is cleared first and the disabled flag saved afterwards. If
            // saveSettings throws, the scheduler has already been cleared, and the alert joins
            // texts 171 and 169 with a command to action 21.
            try {
                // Clear the scheduler
                owner.clearSchedule();
                AppState.setAutoSyncEnabled(false);
                AppState.saveSettings();

                AlertScreen disabledScreen = new AlertScreen(ActionProcessor.getText(152), 95, 70, 2);
                screen = disabledScreen;
                disabledScreen.addCommand(ActionProcessor.getText(48), 0, 30);
                break;
            }
            catch (RecordStoreException ex) {
                String errorMessage = ActionProcessor.getText(171) + '\n' + ActionProcessor.getText(169);
                AlertScreen errorAlert = new AlertScreen(errorMessage, 95, 70, 2);
                screen = errorAlert;
                errorAlert.addCommand(ActionProcessor.getText(48), 0, 21);
                break;
            }

          case 35:
            screen = new TextAreaScreen(ActionProcessor.getText(19));
            screen.setFont(FrameCanvas.font);
            screen.addCommand(ActionProcessor.getText(46), 2, 30);
            break;

          case 36:
            try {
                TimeZone dailyTimeZone = DateUtil.getTimeZone(AppState.getTimeZoneId());
                // CBUtils.timeOfDayMillis turns the picked time into its time of day in the
                // configured zone, which is passed on even when it is null. Mode 1 is the daily
                // case of buildAutoBackupScreen. saveSettings runs before owner.scheduleBackup, so
                // a failed save never reaches the scheduler.
                long backupTimeOfDay = CBUtils.timeOfDayMillis(InputState.timeMillis, dailyTimeZone);
                AppState.setAutoSyncEnabled(true);
                AppState.setAutoBackupMode(1);
                AppState.setNextBackupTime(backupTimeOfDay);
                AppState.saveSettings();
                owner.scheduleBackup();

                AlertScreen scheduledScreen = new AlertScreen(ActionProcessor.getText(154), 95, 70, 2);
                screen = scheduledScreen;
                scheduledScreen.addCommand(ActionProcessor.getText(48), 0, 30);
                break;
            }
            catch (RecordStoreException ex) {
                String errorMessage = ActionProcessor.getText(171) + '\n' + ActionProcessor.getText(169);
                AlertScreen errorAlert = new AlertScreen(errorMessage, 95, 70, 2);
                screen = errorAlert;
                errorAlert.addCommand(ActionProcessor.getText(48), 0, 21);
                break;
            }

          case 37:
            try {
                // Weekly mode 2 follows the daily steps and also stores InputState.weekday before
                // saving.
                int selectedWeekday = InputState.weekday;
                TimeZone weeklyTimeZone = DateUtil.getTimeZone(AppState.getTimeZoneId());
                long backupTimeOfDay = CBUtils.timeOfDayMillis(InputState.timeMillis, weeklyTimeZone);
                AppState.setAutoSyncEnabled(true);
                AppState.setAutoBackupMode(2);
                AppState.setWeekday(selectedWeekday);
                AppState.setNextBackupTime(backupTimeOfDay);
                AppState.saveSettings();
                owner.scheduleBackup();

                AlertScreen scheduledScreen = new AlertScreen(ActionProcessor.getText(154), 95, 70, 2);
                screen = scheduledScreen;
                scheduledScreen.addCommand(ActionProcessor.getText(48), 0, 30);
                break;
            }
            catch (RecordStoreException ex) {
                String errorMessage = ActionProcessor.getText(171) + '\n' + ActionProcessor.getText(169);
                AlertScreen errorAlert = new AlertScreen(errorMessage, 95, 70, 2);
                screen = errorAlert;
                errorAlert.addCommand(ActionProcessor.getText(48), 0, 21);
                break;
            }

          case 38:
            try {
                // Monthly mode 3 follows the daily steps and also stores InputState.dayOfMonth
                // before saving.
                int selectedDay = InputState.dayOfMonth;
                TimeZone monthlyTimeZone = DateUtil.getTimeZone(AppState.getTimeZoneId());
                long backupTimeOfDay = CBUtils.timeOfDayMillis(InputState.timeMillis, monthlyTimeZone);
                AppState.setAutoSyncEnabled(true);
                AppState.setAutoBackupMode(3);
                AppState.setDayOfMonth(selectedDay);
                AppState.setNextBackupTime(backupTimeOfDay);
                AppState.saveSettings();
                owner.scheduleBackup();

                AlertScreen scheduledScreen = new AlertScreen(ActionProcessor.getText(154), 95, 70, 2);
                screen = scheduledScreen;
                scheduledScreen.addCommand(ActionProcessor.getText(48), 0, 30);
                break;
            }
            catch (RecordStoreException ex) {
                String errorMessage = ActionProcessor.getText(171) + '\n' + ActionProcessor.getText(169);
                AlertScreen errorAlert = new AlertScreen(errorMessage, 95, 70, 2);
                screen = errorAlert;
                errorAlert.addCommand(ActionProcessor.getText(48), 0, 21);
                break;
            }

          // ---------------------------------------
          //   PIN change
          // ---------------------------------------

          case 40: {
            // The PIN change runs through actions 40, 41, 116 and 42 in turn; starting here
            // clears the current PIN, the new PIN and its confirmation so none of them carry over
            // from an earlier attempt.
            InputState.confirmPin = null;
            InputState.pin = null;
            InputState.currentPin = null;
            MultiTapField currentPinField = new MultiTapField(12, 0);
            currentPinField.enableMasking(true);
            currentPinField.setEditable(true);
            currentPinField.addListener(new DataPasswordSetter(this));
            LayoutItem currentPinLabel = new ListItem(ActionProcessor.getText(60));
            currentPinLabel.setSelectable(false);
            currentPinLabel.setFocusable(false);
            OptionsScreen currentPinScreen = new OptionsScreen();
            currentPinScreen.addItem(currentPinLabel);
            currentPinScreen.addItemSelected(currentPinField, true);
            screen = currentPinScreen;
            currentPinScreen.addCommand(ActionProcessor.getText(52), 0, 41);
            screen.addCommand(ActionProcessor.getText(50), 2, 21);
            break;
          }

          case 41:
            InputState.pin = null;
            try {
                // The current PIN must pass the same 4 to 12 numeric-character test as a new PIN;
                // failing it shows text 36 with a command back to action 40. InputState.pin was
                // cleared just before the check, so the next field starts empty.
                requireValidSetting(InputState.currentPin);
                MultiTapField newPinField = new MultiTapField(12, 0);
                newPinField.enableMasking(true);
                newPinField.setEditable(true);
                newPinField.addListener(new PinSetter(this));
                LayoutItem newPinLabel = new ListItem(ActionProcessor.getText(59));
                newPinLabel.setSelectable(false);
                newPinLabel.setFocusable(false);
                OptionsScreen newPinScreen = new OptionsScreen();
                newPinScreen.addItem(newPinLabel);
                newPinScreen.addItemSelected(newPinField, true);
                screen = newPinScreen;
                // Confirm leads to action 116, which requires a valid InputState.pin before asking
                // for it to be confirmed.
                newPinScreen.addCommand(ActionProcessor.getText(52), 0, 116);
                screen.addCommand(ActionProcessor.getText(50), 2, 21);
                break;
            }
            catch (AuthException ex) {
                String errorMessage = ActionProcessor.getText(36);
                AlertScreen errorAlert = new AlertScreen(
                    errorMessage, 95, 70, 2);
                screen = errorAlert;
                errorAlert.addCommand(ActionProcessor.getText(46), 2, 40);
                break;
            }

          case 42:
            try {
                // An invalid confirmation is reported first, with a command back to action 116;
                // its break leaves the switch before the second try is reached.
                requireValidSetting(InputState.confirmPin);
            }
            catch (AuthException ex) {
                String errorMessage = ActionProcessor.getText(36);
                AlertScreen errorAlert = new AlertScreen(errorMessage, 95, 70, 2);
                screen = errorAlert;
                errorAlert.addCommand(ActionProcessor.getText(46), 2, 116);
                break;
            }
            try {
                // Both PINs must still be present, otherwise the final throw gives
                // code 1. When they match and are valid, backgroundTask 3 starts the account task
                // and owner.state becomes 21.
                if ((InputState.currentPin != null) && (InputState.pin != null)) {
                    if (!InputState.pin.equals(InputState.confirmPin)) {
                        throw new AuthException(2);
                    }
                    if (!isValidNumber(InputState.pin)) {
                        throw new AuthException(1);
                    }
                    TextAreaScreen patienceScreen = new TextAreaScreen(StringTable.getString(134));
                    patienceScreen.handleAction(new ImageAnimation(AppState.busyImages, 20));
                    screen = patienceScreen;
                    patienceScreen.addCommand(ActionProcessor.getText(50), 2, 2);
                    backgroundTask = 3;
                    owner.state = 21;
                    break;
                }
                throw new AuthException(1);
            }
            catch (AuthException ex) {
                String errorMessage;
                int backAction;

                // A mismatch (code 2) goes back to action 41, while any other failure restarts the
                // whole flow at action 40 with text 36.
                switch (ex.getErrorCode()) {
                  case 2:
                    errorMessage = ActionProcessor.getText(37);
                    // return to pin confirmation screen...
                    backAction = 41;
                    break;
                  default:
                    errorMessage = ActionProcessor.getText(36);
                    backAction = 40;
                    break;
                }

                AlertScreen errorAlert = new AlertScreen(errorMessage, 95, 70, 2);
                screen = errorAlert;
                errorAlert.addCommand(ActionProcessor.getText(46), 2, backAction);
                break;
            }

          // ---------------------------------------
          //   Language
          // ---------------------------------------

          case 51: {
            // Each language string id is mapped to the action that applies it: 113 to 300, 114 to
            // 302, 115 to 301, and anything else to 0, which builds no screen. The result lines up
            // with IdGroups.LANGUAGE_IDS by index, so ids {113, 115} give actions {300, 301}.
            int[] languageActions = new int[IdGroups.LANGUAGE_IDS.length];
            for (int i = 0; i < IdGroups.LANGUAGE_IDS.length; i++) {
                switch (IdGroups.LANGUAGE_IDS[i]) {
                  case 113:
                    languageActions[i] = 300;
                    break;
                  case 114:
                    languageActions[i] = 302;
                    break;
                  case 115:
                    languageActions[i] = 301;
                    break;
                  default:
                    languageActions[i] = 0;
                    break;
                }
            }
            screen = new ItemMenu(StringTable.getStrings(IdGroups.LANGUAGE_IDS), AppState.icons, languageActions);
            screen.addCommand(ActionProcessor.getText(125), 0, 201);
            screen.addCommand(ActionProcessor.getText(46), 2, 21);
            break;
          }

          // ---------------------------------------
          //   File types
          // ---------------------------------------

          case 60:
            // Confirm leads to action 61, which applies the choices; the select key is command
            // 201, and back leads to action 21.
            screen = buildFileTypeList();
            screen.addCommand(ActionProcessor.getText(51), 0, 61);
            screen.addCommand(ActionProcessor.getText(125), 1, 201);
            screen.addCommand(ActionProcessor.getText(50), 2, 21);
            break;

          case 61:
            try {
                // applyFileTypes rewrites the selections from InputState.selectedFileTypes and
                // saves them; the text 153 alert appears only when the save succeeds.
                applyFileTypes();
                AlertScreen savedAlert = new AlertScreen(ActionProcessor.getText(153), 95, 70, 2);
                screen = savedAlert;
                savedAlert.addCommand(ActionProcessor.getText(48), 0, 21);
                break;
            }
            catch (RecordStoreException ex) {
                String errorMessage = ActionProcessor.getText(171) + '\n' + ActionProcessor.getText(169);
                AlertScreen errorAlert = new AlertScreen(errorMessage, 95, 70, 2);
                screen = errorAlert;
                errorAlert.addCommand(ActionProcessor.getText(48), 0, 21);
                break;
            }

          // ---------------------------------------
          //   Debug menu
          // ---------------------------------------

          case 100:
            // The debug menu has no icons; its labels and actions come from IdGroups.DEBUG_IDS and
            // IdGroups.DEBUG_ACTIONS, matched by index.
            screen = new ItemMenu(StringTable.getStrings(IdGroups.DEBUG_IDS), null, IdGroups.DEBUG_ACTIONS);
            screen.addCommand(ActionProcessor.getText(125), 0, 201);
            screen.addCommand(ActionProcessor.getText(47), 2, 20);
            break;

          case 101:
            // Wipes the local data and then finishes the processor; screen stays null, so the
            // publication block queues nothing.
            AppState.deleteRecordStores();
            ActionProcessor.finish(owner);
            break;

          case 102: {
            // The five labels map by index to actions 110, 111, 112, 114 and 113, so the entry
            // with id 111 opens the version screen and the one with id 112 opens the log-level
            // list.
            int[] settingIds = {108, 109, 110, 111, 112};
            int[] settingActions = {110, 111, 112, 114, 113};
            screen = new ItemMenu(StringTable.getStrings(settingIds), null, settingActions);
            screen.addCommand(ActionProcessor.getText(125), 0, 201);
            screen.addCommand(ActionProcessor.getText(46), 2, 100);
            break;
          }

          // When switching off, the banner is logged before reconfiguring, so it still goes
          // through the network logger. When switching on, the NetLogger is configured first, so
          // the start banner goes through it. The log type is set in AppState but not saved here.
          case 103: {
            // toggle network logging
            if (Log.isNetLogging()) {
                Log.log(1, "---------------------------------------------");
                Log.log(1, "  NOT using NET_LOGGING...");
                Log.log(1, "---------------------------------------------");
                Log.configure(true, 0, null);
                AppState.setLogType(0);
            }
            else {
                NetLogger netLogger = new NetLogger();
                netLogger.init("CB:" + AppState.getPhoneNumber(), AppState.getLoggerUrl());
                Log.configure(true, 2, netLogger);
                Log.log(1, "---------------------------------------------");
                Log.log(1, "  START using NET_LOGGING...");
                Log.log(1, "---------------------------------------------");
                AppState.setLogType(2);
            }
            // The status reads Log.isNetLogging() after the change, so it shows the new state.
            String statusText = "Netlogging " + (Log.isNetLogging() ? "Enabled" : "Disabled") + "\n\n"
                    + "Logger URL: " + AppState.getLoggerUrl();
            screen = new TextAreaScreen(statusText);
            screen.addCommand(ActionProcessor.getText(48), 0, 20);
            break;
          }

          case 104:
            try {
                // deleteContacts logs most of its own failures; anything else ends up in this
                // catch, is logged, and leaves screen null, so nothing new is shown.
                deleteContacts();
                String doneText = StringTable.getString(131);
                screen = new TextAreaScreen(doneText);
                screen.addCommand(ActionProcessor.getText(46), 2, 100);
                break;
            }
            catch (Exception ex) {
                Log.log(3, "Error -> CLEANPHONEBOOK: " + ex);
                break;
            }

          case 105:
            try {
                // Actions 105 to 109 copy InputState values into AppState, save them, and return
                // to the settings menu through execute(102). A save failure shows texts 171 and
                // 169 with a command to action 21.
                AppState.setServerUrl(InputState.serverUrl);
                AppState.setLoggerUrl(InputState.loggerUrl);
                AppState.saveSettings();
                execute(102);
                break;
            }
            catch (RecordStoreException ex) {
                String errorMessage = ActionProcessor.getText(171) + '\n' + ActionProcessor.getText(169);
                AlertScreen errorAlert = new AlertScreen(errorMessage, 95, 70, 2);
                screen = errorAlert;
                errorAlert.addCommand(ActionProcessor.getText(48), 0, 21);
                break;
            }

          case 106:
            try {
                AppState.setPhoneNumber(InputState.phoneNumber);
                AppState.setAccountId(AppState.toAccountId(InputState.phoneNumber));
                AppState.setDeviceName(InputState.deviceName);
                AppState.saveSettings();
                execute(102);
                break;
            }
            catch (RecordStoreException ex) {
                String errorMessage = ActionProcessor.getText(171) + '\n' + ActionProcessor.getText(169);
                AlertScreen errorAlert = new AlertScreen(errorMessage, 95, 70, 2);
                screen = errorAlert;
                errorAlert.addCommand(ActionProcessor.getText(48), 0, 21);
                break;
            }

          case 107:
            try {
                // Integer.parseInt throws NumberFormatException on a non-numeric log type; that is
                // not caught here and ends in run()'s catch with no screen. The class filters are
                // split from the single text field.
                AppState.setLogType(Integer.parseInt(InputState.logType));
                Log.setClassFilters(DateUtil.split(InputState.logClassNames));
                AppState.saveSettings();
                execute(102);
                break;
            }
            catch (RecordStoreException ex) {
                String errorMessage = ActionProcessor.getText(171) + '\n' + ActionProcessor.getText(169);
                AlertScreen errorAlert = new AlertScreen(errorMessage, 95, 70, 2);
                screen = errorAlert;
                errorAlert.addCommand(ActionProcessor.getText(48), 0, 21);
                break;
            }

          case 108:
            // The levels are applied in memory only; no saveSettings call follows before returning
            // to the settings menu.
            applyLogLevels();
            execute(102);
            break;

          case 109:
            try {
                AppState.setAppVersion(InputState.appVersion);
                AppState.setSmsPort(InputState.smsPort);
                AppState.saveSettings();
                execute(102);
                break;
            }
            catch (RecordStoreException ex) {
                String errorMessage = ActionProcessor.getText(171) + '\n' + ActionProcessor.getText(169);
                AlertScreen errorAlert = new AlertScreen(errorMessage, 95, 70, 2);
                screen = errorAlert;
                errorAlert.addCommand(ActionProcessor.getText(48), 0, 21);
                break;
            }

          case 110: {
            // Debug edit screens 110, 111, 112 and 114 seed InputState from AppState before
            // creating their fields, so their save actions write the current values back when
            // nothing has changed them. All these fields are created non-editable.
            OptionsScreen urlScreen = new OptionsScreen();
            LayoutItem serverLabel = new ListItem("Server Url");
            serverLabel.setSelectable(false);
            serverLabel.setFocusable(false);
            InputState.serverUrl = AppState.getServerUrl();
            MultiTapField serverField = new MultiTapField(30);
            serverField.setText(InputState.serverUrl);
            serverField.setEditable(false);
            serverField.addListener(new HostSetter(this));
            urlScreen.addItem(serverLabel);
            urlScreen.addItemSelected(serverField, true);
            LayoutItem loggerLabel = new ListItem("Logger Url");
            loggerLabel.setSelectable(false);
            loggerLabel.setFocusable(false);
            InputState.loggerUrl = AppState.getLoggerUrl();
            MultiTapField loggerField = new MultiTapField(30);
            loggerField.setText(InputState.loggerUrl);
            loggerField.setEditable(false);
            loggerField.addListener(new LoggerUrlSetter(this));
            urlScreen.addItem(loggerLabel);
            urlScreen.addItemSelected(loggerField, true);
            screen = urlScreen;
            urlScreen.addCommand(ActionProcessor.getText(51), 0, 105);
            screen.addCommand(ActionProcessor.getText(46), 2, 102);
            break;
          }

          case 111: {
            OptionsScreen deviceScreen = new OptionsScreen();
            LayoutItem phoneLabel = new ListItem("PhoneNumber");
            phoneLabel.setSelectable(false);
            phoneLabel.setFocusable(false);
            InputState.phoneNumber = AppState.getPhoneNumber();
            MultiTapField phoneField = new MultiTapField(30);
            phoneField.setText(InputState.phoneNumber);
            phoneField.setEditable(false);
            phoneField.addListener(new PhoneNumberSetter(this));
            deviceScreen.addItem(phoneLabel);
            deviceScreen.addItemSelected(phoneField, true);
            LayoutItem deviceLabel = new ListItem("Device Name");
            deviceLabel.setSelectable(false);
            deviceLabel.setFocusable(false);
            InputState.deviceName = AppState.getDeviceName();
            MultiTapField deviceField = new MultiTapField(30);
            deviceField.setText(InputState.deviceName);
            deviceField.setEditable(false);
            deviceField.addListener(new DeviceNameSetter(this));
            deviceScreen.addItem(deviceLabel);
            deviceScreen.addItemSelected(deviceField, true);
            screen = deviceScreen;
            deviceScreen.addCommand(ActionProcessor.getText(51), 0, 106);
            screen.addCommand(ActionProcessor.getText(46), 2, 102);
            break;
          }

          case 112: {
            OptionsScreen logScreen = new OptionsScreen();
            LayoutItem typeLabel = new ListItem("Log Type");
            typeLabel.setSelectable(false);
            typeLabel.setFocusable(false);
            // The log type is shown as decimal text and parsed back by action 107; the class
            // filters are joined by DateUtil.join here and split again by DateUtil.split there.
            InputState.logType = Integer.toString(AppState.getLogType());
            MultiTapField typeField = new MultiTapField(30);
            typeField.setText(InputState.logType);
            typeField.setEditable(false);
            typeField.addListener(new LogTypeSetter(this));
            logScreen.addItem(typeLabel);
            logScreen.addItemSelected(typeField, true);
            LayoutItem classLabel = new ListItem("Log Classname");
            classLabel.setSelectable(false);
            classLabel.setFocusable(false);
            InputState.logClassNames = DateUtil.join(Log.getClassFilters());
            MultiTapField classField = new MultiTapField(30);
            classField.setText(InputState.logClassNames);
            classField.setEditable(false);
            classField.addListener(new LogClassNamesSetter(this));
            logScreen.addItem(classLabel);
            logScreen.addItemSelected(classField, true);
            screen = logScreen;
            logScreen.addCommand(ActionProcessor.getText(51), 0, 107);
            screen.addCommand(ActionProcessor.getText(46), 2, 102);
            break;
          }

          case 113:
            // buildLogLevelList fills InputState.selectedLogLevels, which action 108 reads when
            // the confirm command is used.
            screen = buildLogLevelList();
            screen.addCommand(ActionProcessor.getText(51), 0, 108);
            screen.addCommand(ActionProcessor.getText(46), 2, 102);
            break;

          case 114: {
            OptionsScreen versionScreen = new OptionsScreen();
            LayoutItem versionLabel = new ListItem("App Version");
            versionLabel.setSelectable(false);
            versionLabel.setFocusable(false);
            InputState.appVersion = AppState.getAppVersion();
            MultiTapField versionField = new MultiTapField(30);
            versionField.setText(InputState.appVersion);
            versionField.setEditable(false);
            versionField.addListener(new AppVersionSetter(this));
            versionScreen.addItem(versionLabel);
            versionScreen.addItemSelected(versionField, true);
            LayoutItem portLabel = new ListItem("Sms Port");
            portLabel.setSelectable(false);
            portLabel.setFocusable(false);
            InputState.smsPort = AppState.getSmsPort();
            MultiTapField portField = new MultiTapField(30);
            portField.setText(InputState.smsPort);
            portField.setEditable(false);
            portField.addListener(new SmsPortListener(this));
            versionScreen.addItem(portLabel);
            versionScreen.addItemSelected(portField, true);
            screen = versionScreen;
            versionScreen.addCommand(ActionProcessor.getText(51), 0, 109);
            screen.addCommand(ActionProcessor.getText(46), 2, 102);
            break;
          }

          // ---------------------------------------
          //   PIN entry
          // ---------------------------------------

          case 115:
            try {
                // The PIN from the action 5 screen must be 4 to 12 numeric characters before a
                // second entry is asked for; otherwise text 36 is shown with a command back to
                // action 5. Confirm leads to action 7.
                requireValidSetting(InputState.pin);
                MultiTapField pin = new MultiTapField(12, 0);
                pin.enableMasking(true);
                pin.setEditable(true);
                pin.addListener(new ConfirmPinSetter(this));
                LayoutItem pinLabel = new ListItem(ActionProcessor.getText(55));
                pinLabel.setSelectable(false);
                pinLabel.setFocusable(false);
                OptionsScreen confirmPinScreen = new OptionsScreen();
                confirmPinScreen.addItem(pinLabel);
                confirmPinScreen.addItemSelected(pin, true);
                screen = confirmPinScreen;
                confirmPinScreen.addCommand(ActionProcessor.getText(52), 0, 7);
                screen.addCommand(ActionProcessor.getText(46), 2, 4);
                break;
            }
            catch (AuthException ex) {
                String errorMessage = ActionProcessor.getText(36);
                AlertScreen errorAlert = new AlertScreen(
                    errorMessage, 95, 70, 2);
                screen = errorAlert;
                errorAlert.addCommand(ActionProcessor.getText(46), 2, 5);
                break;
            }

          case 116: {
            // The confirmation is cleared before validating, so action 42 never sees a value from
            // an earlier pass; an invalid PIN sends the user back to action 41.
            InputState.confirmPin = null;
            try {
                requireValidSetting(InputState.pin);
            }
            catch (AuthException ex) {
                String confirmErrorMessage = ActionProcessor.getText(36);
                AlertScreen confirmErrorAlert = new AlertScreen(
                    confirmErrorMessage, 95, 70, 2);
                screen = confirmErrorAlert;
                confirmErrorAlert.addCommand(ActionProcessor.getText(46), 2, 41);
                break;
            }
            MultiTapField confirmPin = new MultiTapField(12, 0);
            confirmPin.enableMasking(true);
            confirmPin.setEditable(true);
            confirmPin.addListener(new ConfirmPinSetter(this));
            LayoutItem confirmPinLabel = new ListItem(ActionProcessor.getText(55));
            confirmPinLabel.setSelectable(false);
            confirmPinLabel.setFocusable(false);
            OptionsScreen confirmScreen = new OptionsScreen();
            confirmScreen.addItem(confirmPinLabel);
            confirmScreen.addItemSelected(confirmPin, true);
            screen = confirmScreen;
            confirmScreen.addCommand(ActionProcessor.getText(52), 0, 42);
            screen.addCommand(ActionProcessor.getText(50), 2, 21);
            break;
          }

          // the select key handler
          case 201:
            try {
                // The select key reads the text of the menu's current item and passes it to
                // onSelectText; unless that started another action (a check list only toggles a
                // box), the menu is queued again in place of the wait dialog. A null screen or item
                // gives NullPointerException and a non-menu screen gives ClassCastException; both
                // are only logged.
                ItemMenu currentMenu = (ItemMenu) owner.currentScreen;
                currentMenu.onSelectText(currentMenu.getCurrent().getText());
                if (owner.runningAction == this) {
                    screen = currentMenu;
                    break;
                }
                return;
            }
            catch (NullPointerException ex) {
                Log.log(3, "Tried to select from a null screen");
                return;
            }
            catch (ClassCastException cast) {
                Log.log(3, "Tried to select from a non-menu screen");
                return;
            }

          case 300:
            try {
                // The language is set in Localization first. setLanguage then saves the locale and
                // reloads the string bundle, and the restart alert leads to action 21. A failed
                // save shows texts 171 and 169 with a back command to action 21.
                Localization.setLanguage(1);
                AppState.applyLanguageImages("en");
                setLanguage("en");
                AlertScreen restartMessage = new AlertScreen(ActionProcessor.getText(35), 95, 70, 2);
                screen = restartMessage;
                restartMessage.addCommand(ActionProcessor.getText(48), 0, 21);
                break;
            }
            catch (RecordStoreException ex) {
                String errorMessage = ActionProcessor.getText(171) +
                    '\n' +
                    ActionProcessor.getText(169);
                AlertScreen initialErrorAlert = new AlertScreen(errorMessage, 95, 70, 2);
                screen = initialErrorAlert;
                initialErrorAlert.addCommand(ActionProcessor.getText(46), 2, 21);
                break;
            }

          case 301:
            try {
                Localization.setLanguage(3);
                setLanguage("es");
                AlertScreen restartMessage = new AlertScreen(ActionProcessor.getText(35), 95, 70, 2);
                screen = restartMessage;
                restartMessage.addCommand(ActionProcessor.getText(48), 0, 21);
                break;
            }
            catch (RecordStoreException ex) {
                String errorMessage = ActionProcessor.getText(171) +
                    '\n' +
                    ActionProcessor.getText(169);
                AlertScreen initialErrorAlert = new AlertScreen(errorMessage, 95, 70, 2);
                screen = initialErrorAlert;
                initialErrorAlert.addCommand(ActionProcessor.getText(46), 2, 21);
                break;
            }

          case 302:
            try {
                Localization.setLanguage(2);
                AppState.applyLanguageImages("fr");
                setLanguage("fr");
                AlertScreen restartMessage = new AlertScreen(ActionProcessor.getText(35), 95, 70, 2);
                screen = restartMessage;
                restartMessage.addCommand(ActionProcessor.getText(48), 0, 21);
                break;
            }
            catch (RecordStoreException ex) {
                String errorMessage = ActionProcessor.getText(171) +
                    '\n' +
                    ActionProcessor.getText(169);
                AlertScreen initialErrorAlert = new AlertScreen(errorMessage, 95, 70, 2);
                screen = initialErrorAlert;
                initialErrorAlert.addCommand(ActionProcessor.getText(46), 2, 21);
                break;
            }

          case 913: {
            // toggle gateway logging
            boolean wasLogging = Gateway.isLogging();
            // The flag is flipped first, and the start or end banner is chosen from the value
            // before the flip; the status text then reads the new value.
            Gateway.setLogging(!wasLogging);
            Log.log(1, "---------------------------------------------");
            if (wasLogging) {
                Log.log(1, "  END gateway logs...");
            }
            else {
                Log.log(1, "  START gateway logs...");
            }
            Log.log(1, "---------------------------------------------");
            String statusText = "Gateway logging " + (Gateway.isLogging() ? "Enabled" : "Disabled")
                    + "\n\n" + "Server URL: " + AppState.getServerUrl();
            screen = new TextAreaScreen(statusText);
            screen.addCommand(ActionProcessor.getText(48), 0, 20);
            break;
          }

          // progress screen of a running backup or restore
          case 1001: {
            // Pausing is cleared first. When Gateway.getMode() is 1, contacts are not chosen and no
            // files are selected, text 173 is shown with a command to the main menu and no task
            // starts.
            AppState.setPaused(false);
            if (Gateway.getMode() == 1 && !AppState.isContactsSyncEnabled() && !AppState.hasSelectedFiles()) {
                String nothingSelected = ActionProcessor.getText(173);
                AlertScreen nothingSelectedAlert = new AlertScreen(nothingSelected, 90, 70, 2);
                screen = nothingSelectedAlert;
                nothingSelectedAlert.addCommand(ActionProcessor.getText(48), 0, 20);
                break;
            }
            // New labels and bars are registered with the owner and then read back, so the owner's
            // getters return the same objects that are placed on this screen.
            ActionProcessor.setFirstLabel(owner, new ListItem(""));
            ActionProcessor.setSecondLabel(owner, new ListItem(""));
            ActionProcessor.setFirstBar(owner, new ProgressBar());
            ActionProcessor.setSecondBar(owner, new ProgressBar());
            ListItem[] labels = {ActionProcessor.getFirstLabel(owner), ActionProcessor.getSecondLabel(owner)};
            ProgressBar[] bars = {ActionProcessor.getFirstBar(owner), ActionProcessor.getSecondBar(owner)};
            TextAreaScreen progressScreen = new TextAreaScreen(StringTable.getString(122));
            progressScreen.addCommand(StringTable.getString(50), 2, 2);
            progressScreen.addProgressRow(bars[0], labels[0]);
            progressScreen.addProgressRow(bars[1], labels[1]);
            screen = progressScreen;
            // resetProgress runs only after the new bars are registered. The first label then
            // shows text 128 with its whole text selected, from 0 to its length; backgroundTask 4
            // starts the CheckInTask and owner.state becomes 20.
            ActionProcessor.resetProgress(owner);
            ActionProcessor.getFirstLabel(owner).setText(ActionProcessor.getText(128));
            ActionProcessor.getFirstLabel(owner).setSelection(0, ActionProcessor.getFirstLabel(owner).getTextLength());
            backgroundTask = 4;
            owner.state = 20;
            break;
          }

          // wipe contacts and files
          case 2001:
            // Contacts are wiped before files, and each helper logs and swallows its own errors,
            // so a failed contact wipe still lets the file wipe run. The local data is wiped and the
            // processor finished only when Gateway.shouldExitAfterWipe() is true.
            deleteContacts();
            deleteFiles();
            if (Gateway.shouldExitAfterWipe()) {
                AppState.deleteRecordStores();
                ActionProcessor.finish(owner);
            }
            break;

          // wipe contacts only
          case 2002:
            // Same as action 2001 without the file wipe.
            deleteContacts();
            if (Gateway.shouldExitAfterWipe()) {
                AppState.deleteRecordStores();
                ActionProcessor.finish(owner);
            }
            break;

          default:
            break;
        } // -- END OF SWITCH: action code

        // If the action processor has not been cancelled queue the
        // new display data and (if requested) start the background task
        // ---------------------------------------------------------------
        synchronized (owner.lock) {

            // Queuing the screen, clearing runningAction and starting the task all happen under
            // owner.lock and only while cancel() has not run, so a cancelled action leaves both
            // the display and background work untouched.
            if (!cancelled) {

                if (screen != null) {
                    owner.currentScreen = screen;
                    // owner.currentScreen is set and the layout attached before the
                    // ProcessRunnable is queued, so action 201 already sees the new screen before
                    // the display thread gets to it.
                    screen.attachLayout(owner);
                    ProcessRunnable task = new ProcessRunnable(owner, owner.canvas, screen);
                    // Schedule the run at the first convenient time
                    owner.display.callSerially(task);
                }

                // Cleared whenever the thread is not cancelled, including when no screen was
                // built.
                owner.runningAction = null;

                if (backgroundTask != 0) {
                    switch (backgroundTask) {

                        // Follows a successful PIN check in action 7; all arguments are read from
                        // AppState at this moment and the task reports to owner.
                        case 2: {
                            String accountName = AppState.getDeviceId();
                            String pin = AppState.getPin();
                            String phoneNumber = AppState.getPhoneNumber();
                            String deviceName = AppState.getDeviceName();
                            String locale = AppState.getLanguage();
                            int flags = AppState.getFlags();
                            RegistrationTask registration = new RegistrationTask(
                                accountName, pin, phoneNumber, deviceName, locale, flags, owner);
                            registration.start();
                            break;
                        }

                        // Unlike the other tasks, the current and the new PIN come from InputState,
                        // as validated in action 42.
                        case 3: {
                            String accountName = AppState.getDeviceId();
                            String currentPin = InputState.currentPin;
                            String phoneNumber = AppState.getPhoneNumber();
                            String deviceName = AppState.getDeviceName();
                            String locale = AppState.getLanguage();
                            String pin = InputState.pin;
                            AccountTask account = new AccountTask(
                                accountName, currentPin, phoneNumber, deviceName, locale, pin, owner);
                            account.start();
                            break;
                        }

                        // Follows the progress screen of action 1001 and also takes the
                        // application version, the stored time and the flags.
                        case 4: {
                            String accountName = AppState.getDeviceId();
                            String pin = AppState.getPin();
                            String phoneNumber = AppState.getPhoneNumber();
                            String deviceName = AppState.getDeviceName();
                            String locale = AppState.getLanguage();
                            String appVersion = AppState.getAppVersion();
                            long timeMillis = AppState.getTimeMillis();
                            int flags = AppState.getFlags();
                            CheckInTask checkin = new CheckInTask(
                                accountName, pin, phoneNumber, deviceName, locale, appVersion, timeMillis, flags, owner);
                            checkin.start();
                            break;
                        }

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Builds the schedule menu from IdGroups.SCHEDULE_IDS, with IdGroups.SCHEDULE_ACTIONS as its action
     * list. For stored mode 1, 2 or 3 it inserts a disabled schedule line at index 1, 2 or 3 with
     * action 31, 32 or 33, then adds entries with actions 34 and 35. Any other mode returns the
     * base menu. An exception while adding the extras is logged, and the menu is returned with
     * whatever items were added.
     */
    private Payload buildAutoBackupScreen() {

        TimeZone timeZone = DateUtil.getTimeZone(AppState.getTimeZoneId());
        ItemMenu autoBackupMenu = new ItemMenu(StringTable.getStrings(
                                                 IdGroups.SCHEDULE_IDS),
                                             AppState.icons,
                                             IdGroups.SCHEDULE_ACTIONS);

        switch (AppState.getAutoBackupMode()) {

            case 1: {
                Calendar scheduledTime;
                if (timeZone != null) {
                    scheduledTime = Calendar.getInstance(timeZone);
                }
                else {
                    scheduledTime = Calendar.getInstance();
                }

                scheduledTime.setTime(new Date(AppState.getTimeMillis()));

                try {
                    ListItem scheduledTimeItem = new ListItem(formatAutoBackupTime(scheduledTime, 1));
                    scheduledTimeItem.setEnabled(false);
                    autoBackupMenu.insertItem(scheduledTimeItem, 1, 31);
                    autoBackupMenu.addCodedItem(ActionProcessor.getText(89), AppState.icons[3], 4, 34);
                    autoBackupMenu.addMenuItem(5, ActionProcessor.getText(116), AppState.icons[4], 35);
                }
                catch (Exception ex) {
                    Log.log(3, "Error displaying daily autobackup time: " + ex);
                }
                break;
            }

            case 2: {
                Calendar scheduledTime;
                if (timeZone != null) {
                    scheduledTime = Calendar.getInstance(timeZone);
                }
                else {
                    scheduledTime = Calendar.getInstance();
                }

                scheduledTime.setTime(new Date(AppState.getTimeMillis()));

                try {
                    ListItem scheduledTimeItem = new ListItem(formatAutoBackupTime(scheduledTime, 2));
                    scheduledTimeItem.setEnabled(false);
                    autoBackupMenu.insertItem(scheduledTimeItem, 2, 32);
                    autoBackupMenu.addCodedItem(ActionProcessor.getText(89), AppState.icons[3], 4, 34);
                    autoBackupMenu.addMenuItem(5, ActionProcessor.getText(116), AppState.icons[4], 35);
                }
                catch (Exception ex) {
                    Log.log(3, "Error displaying weekly autobackup time: " + ex);
                }
                break;
            }

            case 3: {
                Calendar scheduledTime;
                if (timeZone != null) {
                    scheduledTime = Calendar.getInstance(timeZone);
                }
                else {
                    scheduledTime = Calendar.getInstance();
                }
                scheduledTime.setTime(new Date(AppState.getTimeMillis()));

                try {
                    ListItem scheduledTimeItem = new ListItem(formatAutoBackupTime(scheduledTime, 3));
                    scheduledTimeItem.setEnabled(false);
                    autoBackupMenu.insertItem(scheduledTimeItem, 3, 33);
                    autoBackupMenu.addCodedItem(ActionProcessor.getText(89), AppState.icons[3], 4, 34);
                    autoBackupMenu.addMenuItem(5, ActionProcessor.getText(116), AppState.icons[4], 35);
                }
                catch (Exception ex) {
                    Log.log(3, "Error displaying monthly autobackup time: " + ex);
                }
                break;
            }

            default:
                break;
        }

        return autoBackupMenu;
    }

    /** Formats the scheduled time, prefixed by weekday (type 2) or day of month (type 3). */
    private static String formatAutoBackupTime(Calendar scheduledTime, int type) {

        // The result starts with four spaces, then the type-specific prefix, then hh:mm and an AM
        // or PM tag.
        StringBuffer rescheduledTimeBuffer = new StringBuffer("    ");

        if (type == 2) {
            String[] weekdayLabels = StringTable.getStrings(IdGroups.WEEKDAY_IDS);
            // DAY_OF_WEEK 1 to 7 indexes weekday labels 0 to 6, and only the first two characters
            // are kept, so every label needs at least two characters or substring throws. For type
            // 3 the day of the month is appended without padding, giving for example "    5 @ ".
            String dayLabel = weekdayLabels[scheduledTime.get(Calendar.DAY_OF_WEEK) - 1];
            rescheduledTimeBuffer.append(dayLabel.substring(0, 2));
            rescheduledTimeBuffer.append(" @ ");
        }
        else if (type == 3) {
            rescheduledTimeBuffer.append(scheduledTime.get(Calendar.DAY_OF_MONTH));
            rescheduledTimeBuffer.append(" @ ");
        }

        // Calendar.HOUR runs from 0 to 11 and goes through DateUtil.to12Hour before padding, while
        // AM_PM picks the tag; for example 14:07 gives HOUR 2, MINUTE 7 and PM.
        int hour = scheduledTime.get(Calendar.HOUR);
        int minute = scheduledTime.get(Calendar.MINUTE);
        String simpleHour = DateUtil.padTwoDigits(DateUtil.to12Hour(hour));
        String simpleMinute = DateUtil.padTwoDigits(minute);
        int am = scheduledTime.get(Calendar.AM_PM);
        String amTag = ((am == Calendar.AM) ? " AM" : " PM");

        rescheduledTimeBuffer.append(simpleHour);
        rescheduledTimeBuffer.append(':');
        rescheduledTimeBuffer.append(simpleMinute);
        rescheduledTimeBuffer.append(amTag);
        return rescheduledTimeBuffer.toString();
    }

    /**
     * Builds a multi-select list of contacts plus every stored file record, all in one GroupData
     * with an IdCollector listener. InputState.selectedFileTypes is seeded with the values already
     * selected, and applyFileTypes later consumes it.
     */
    private ItemMenu buildFileTypeList() {

        GroupData fileGroup = new GroupData(1);
        fileGroup.addListener(new IdCollector(this));
        ListItem fileTypeSubtitle = new ListItem(ActionProcessor.getText(61));
        fileTypeSubtitle.setEnabled(false);
        ItemMenu fileTypeMenu = new ItemMenu();
        // The menu's own listener is removed, and the group is added as its listener at the end,
        // so selections on this menu are handled by the group.
        fileTypeMenu.removeListener(fileTypeMenu);
        fileTypeMenu.addExtra(fileGroup);
        fileTypeMenu.addItem(fileTypeSubtitle);
        // determine which item is selected
        InputState.selectedFileTypes = new Vector();
        // Slot 0 is the contacts choice, and the file records follow in Hashtable enumeration
        // order; AppState.getFileRecords() must hold no more than getFileTypeCount() records, or
        // the index runs past the array.
        boolean[] selections = new boolean[AppState.getFileTypeCount() + 1];
        int i = 0;
        FileType fileType = null;
        ChoiceItem contactsItem = new ChoiceItem(ActionProcessor.getText(2));
        // Contacts use value 1, which applyFileTypes treats as the contacts selection; whether it
        // starts checked comes from AppState.isContactsSyncEnabled().
        contactsItem.setValue(new Integer(1));
        fileGroup.addItem(contactsItem);
        fileTypeMenu.addItem(contactsItem);
        selections[i++] = AppState.isContactsSyncEnabled();
        if (AppState.isContactsSyncEnabled()) {
            InputState.selectedFileTypes.addElement(contactsItem.getValue());
        }
        Enumeration files = AppState.getFileRecords().elements();
        while (files.hasMoreElements()) {
            fileType = (FileType)files.nextElement();
            ChoiceItem fileItem = new ChoiceItem(fileType.getName());
            // Each file item's value is the record type, which applyFileTypes uses as the
            // Hashtable key to find that record again.
            fileItem.setValue(new Integer(fileType.getType()));
            fileGroup.addItem(fileItem);
            fileTypeMenu.addItem(fileItem);
            selections[i++] = fileType.isSelected();
            if (fileType.isSelected()) {
                InputState.selectedFileTypes.addElement(fileItem.getValue());
            }
        }
        fileGroup.setSelection(selections);
        fileTypeMenu.addListener(fileGroup);
        return fileTypeMenu;
    }

    /**
     * Same structure for log levels: each level name becomes a choice whose value is its index,
     * checked when Log.isLevelEnabled is true, and the checked values are copied into
     * InputState.selectedLogLevels for applyLogLevels.
     */
    private ItemMenu buildLogLevelList() {

        GroupData levelsGroup = new GroupData(1);
        levelsGroup.addListener(new ListIdCollector(this));
        ListItem menuSubtitle = new ListItem("Log Levels");
        menuSubtitle.setEnabled(false);
        ItemMenu menu = new ItemMenu();
        menu.removeListener(menu);
        menu.addExtra(levelsGroup);
        menu.addItem(menuSubtitle);
        // determine which item is selected
        boolean[] selections = new boolean[Log.getLevelCount()];
        // The array is sized by Log.getLevelCount() while the loop runs over getLevelNames(), so
        // there must be no more names than levels.
        int i = 0;

        InputState.selectedLogLevels = new Vector();

        String[] levelStrings = Log.getLevelNames();

        for (int j = 0; j < levelStrings.length; j++) {

            ChoiceItem levelItem = new ChoiceItem(levelStrings[j]);
            levelItem.setValue(new Integer(j));
            levelsGroup.addItem(levelItem);
            menu.addItem(levelItem);

            boolean selected = Log.isLevelEnabled(j);
            selections[i++] = selected;
            if (selected) {
                InputState.selectedLogLevels.addElement(levelItem.getValue());
            }
        }
        levelsGroup.setSelection(selections);

        menu.addListener(levelsGroup);
        return menu;
    }

    /**
     * Clears contacts and every file record, then re-selects from InputState.selectedFileTypes and
     * saves. For example {1, 7} selects contacts and the record stored under Integer 7, and every
     * other record ends up unselected. An id with no record is logged and skipped, and a
     * RecordStoreException from the save reaches action 61.
     */
    private static void applyFileTypes() throws RecordStoreException {

        // reset file selected options
        AppState.setContactsSelected(false);
        Hashtable fileRecords = AppState.getFileRecords();

        Enumeration e = fileRecords.elements();
        while (e.hasMoreElements()) {
            FileType selectedFile = (FileType)e.nextElement();
            selectedFile.setSelected(false);
        }

        int numFileTypes = InputState.selectedFileTypes.size();
        for (int i = 0; i < numFileTypes; i++) {
            Integer fileId = (Integer)InputState.selectedFileTypes.elementAt(i);
            int fileTypeId = fileId.intValue();
            switch (fileTypeId) {
                case 1:
                    // mark the contacts record as selected
                    AppState.setContactsSelected(true);
                    break;

                default:
                    // The lookup uses the Integer object as the key, which relies on Integer
                    // equality with the record types that buildFileTypeList put in the list.
                    FileType fileType =
                        (FileType)fileRecords.get(fileId);
                    if (fileType == null) {
                         Log.log(3, "    (null) fileTypeData (type ["+fileTypeId+"] not recognized...?)");
                    }
                    else {
                        fileType.setSelected(true);
                    }
            }
        }
        AppState.saveSettings();
    }

    /**
     * Disables every level, then enables the listed ones, so an empty list leaves all levels
     * disabled. Ids that Log.isValidLevel rejects are logged and ignored.
     */
    private static void applyLogLevels() {
        Log.setAllLevelsEnabled(false);

        int numLevels = InputState.selectedLogLevels.size();
        for (int i = 0; i < numLevels; i++) {
            int levelId = ((Integer)InputState.selectedLogLevels.elementAt(i)).intValue();
            if (!Log.isValidLevel(levelId)) {
                Log.log(3, "    Log level ("+levelId+") not recognized.");
            }
            else {
                Log.setLevelEnabled(levelId, true);
            }
        }
    }

    /**
     * The locale is stored and saved first, and the bundle path is built from
     * AppState.getLanguage() afterwards; if that returns "fr", "/message_fr.properties" is loaded.
     * A failed save throws before any bundle is loaded.
     */
    private static void setLanguage(String locale) throws RecordStoreException {

        AppState.setLocale(locale);
        AppState.saveSettings();
        StringTable.loadBundle("/message_"+AppState.getLanguage()+".properties");
    }

    /**
     * A null value, or any value failing isValidNumber, throws AuthException with code 1; the null
     * test comes first because isValidNumber calls length() on its argument.
     */
    private void requireValidSetting(String token) throws AuthException {

        if ((token == null) || !isValidNumber(token)) {
            throw new AuthException(1);
        }
    }

    /** Deletes all contacts on this phone. */
    private static void deleteContacts() {
        // [A] - Verify the phone has a phonebook
        // ----------------------------------------------------------
        if (!PhonebookAccess.isCapable()) {
            Log.log(1, "Unable to delete contacts: "+
                              "this phone is not phonebook-capable.");
            return; // leave
        }
        // [B] - Access the existing device contacts
        // ----------------------------------------------------------
        FieldStore contactStore = PhonebookAccess.getPhonebook();
        // If opening fails, nothing is deleted and the phonebook is not closed.
        try {
            contactStore.openPhonebook();
        }
        catch (ContactSyncException ex) {
            Log.log(3, "Failed to OPEN phonebook for contact deletion: "+ex);
            return; // leave
        }
        //
        try {
            // Failures of deleteAll, including any Throwable, are only logged, so the close below
            // still runs.
            contactStore.deleteAll();
        }
        catch (ContactSyncException ex) {
            Log.log(3, "Failed to delete all contacts: "+ex);
        }
        catch (Throwable ex) {
        	Log.log(3, "Failed to delete all contacts: "+ex);
        }
        //
        try {
            contactStore.closePhonebook();
        }
        catch (ContactSyncException ex) {
            Log.log(3, "Failed to CLOSE phonebook for contact deletion: "+ex);
            return; // leave
        }
    }

    /**
     * Does nothing beyond a log line when no filesystem is available, and nothing at all when
     * getFileSystem() returns null. Any Throwable from deleteAll is printed and logged, so callers
     * never see a failure.
     */
    private static void deleteFiles() {

    	if(!FileSystemHolder.isAvailable()) {
    		Log.log(1, "ActProc.deleteFiles - Unable to delete files: "+
	    			"This phone is not filesystem-capable.");
	    	return;
    	}

    	FileStore fs = FileSystemHolder.getFileSystem();
    	if (fs != null) {
    		try {
    			fs.deleteAll();
    		} catch (Throwable t) {
    			t.printStackTrace();
    			Log.log(3, "ActProc.deleteFiles - Encountered error deleting file system: " + t);
    		}
    	}
    }

    /**
     * The caller must pass a non-null value, since length() is called on it directly. "123" fails
     * on length, 13 characters always fail, and "1234" passes the length test; DateUtil.isNumeric
     * decides the rest.
     */
    private static boolean isValidNumber(String number) {
        // accepts 4 to 12 characters that are all numeric
        if ((number.length() < 4) ||
                (number.length() > 12) || !DateUtil.isNumeric(number)) {
            return false;
        }
        return true;
    }
}
