package com.calnorix.cellbackup.j2me;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Display;

import unnamed.ActionProcessorFactory;
import unnamed.AppData;
import unnamed.AppState;
import unnamed.FileSystemApi;
import unnamed.GameScreen;
import unnamed.Log;
import unnamed.Messages;
import unnamed.PhonebookApi;
import unnamed.ProgressMonitor;
import unnamed.StartupTask;
import unnamed.UiColors;
import unnamed.WaitScreen;
import unnamed.de;

/**
 * Thread for running the init code. It creates the action processor, which
 * then calls back into this task to initialize the application subsystems.
 */
final class InitThread extends Thread implements StartupTask, AppLifecycle {
    private CBMIDlet midlet;

    private de processor;

    private Display display;

    private WaitScreen waitScreen = new WaitScreen();

    // If true, the thread is paused.
    private boolean paused = false;

    InitThread(CBMIDlet parent) {
        this.midlet = parent;
    }

    /**
     * Application management pause. Marks this thread as paused and pauses the
     * action processor.
     */
    public final void pause() {

        // The flag is written under the lock so that waitWhilePaused sees it. The processor is
        // paused outside the lock.
        synchronized (this) {
            paused = true;
        }
        if (processor != null) {
            processor.pause();
        }

    }

    /**
     * Application management resume. Wakes up the waiting startup code and
     * resumes the action processor.
     */
    public final void resumeApp() {

        // The flag is cleared before notifyAll so that the loop in waitWhilePaused exits once it
        // wakes.
        synchronized (this) {
            paused = false;
            notifyAll();
        }
        if (processor != null) {
            processor.resume();
        }
    }

    /**
     * Stops the action processor.
     */
    public final void destroy() {

        if (processor != null) {
            processor.destroy();
        }
    }

    /**
     * Creates the action processor, shows the wait screen if required and
     * starts the processor with this startup task.
     */
    public final void run() {

        try {
            AppData.loadInitialJadProperties(midlet);

            // Throws if no implementation can be created. The catch below logs it, and startup
            // goes no further.
            processor = ActionProcessorFactory.createProcessor();
            // On this display the wait screen is made current directly. Otherwise the processor is
            // handed the midlet instead.
            if (AppData.isKeywestDisplay()) {
                // Set the first full-screen, which is the WaitScreen, as active in
                // the front.
                display = Display.getDisplay(midlet);
                display.setCurrent(waitScreen);
            } else {
                processor.attachMidlet(midlet);
            }

            // Hand this startup task to the processor and start it.
            processor.setStartupTask(this);

            // The processor calls back into initialize through the startup task set above.
            processor.execute();
        } catch (Throwable th) {
            Log.log(3, "IT.run - Throwable: " + th);
        }

    }

    /**
     * Callback StartupTask.initialize(). Does the subsystem initializations step by
     * step, reporting progress and waiting while the application is paused.
     * 
     * @param progress
     *                - progress bar screen.
     */
    public final void initialize(ProgressMonitor progress) {
        // Each step is followed by waitWhilePaused, so a pause takes effect between steps and not
        // in the middle of one.
        waitWhilePaused();
        long startTime = System.currentTimeMillis();
        final int stepOffset = 0;
        int stepCount;

        // ---------------- Steps 1... load all resources from RMS ----------------
        stepCount = 10;
        // stepOffset is 0, so progress runs from 1 to 10. Each step() below advances it.
        progress.begin(1 + stepOffset, stepCount + stepOffset, null);

        long tempTime = System.currentTimeMillis();

        // Must come first: the log mode, language, device name and UI config used below are read
        // from AppData.
        AppData.loadFromRms(midlet);

        logTiming(tempTime, System.currentTimeMillis(), "loading from RMS");

        progress.step();
        waitWhilePaused();

        tempTime = System.currentTimeMillis();
        // now do netlogger logging
        if (2 == AppData.getLogMode()) {
            System.out.println("*** In IniteThread, the device name is " + AppData.getDeviceName());
            NetLogger netLogger = new NetLogger();
            netLogger.configure("CB:" + AppData.getClientId(), AppData.getNetLogTarget());
            Log.init( /* netFlag */true, AppData.getLogMode(), netLogger);
            Log.log(2, "---------------------------------------------");
            Log.log(2, "  == START CBMIDlet ==");
            Log.log(2, "---------------------------------------------");

        } else {
            System.out.println("---------------------------------------------");
            System.out.println("  NOT using NET_LOGGING...");
            System.out.println("---------------------------------------------");
            Log.init( /* netFlag */true, 0, null);
        }

        logTiming(tempTime, System.currentTimeMillis(), "initializing NetLogger");

        progress.step();
        waitWhilePaused();

        // load i18n messages
        tempTime = System.currentTimeMillis();
        // The file name comes from the stored language, e.g. language "en" gives
        // "/message_en.properties".
        Messages.load("/message_" + AppData.getLanguage() + ".properties");
        logTiming(tempTime, System.currentTimeMillis(), "loading i18n strings");

        // Called only after the messages are loaded.
        processor.onStringsLoaded();

        progress.step();
        waitWhilePaused();

        // load images
        tempTime = System.currentTimeMillis();
        AppData.loadImages();
        // Missing images are only logged. Startup carries on.
        if (!AppData.imagesLoaded()) {
            Log.log(3, "Application cannot load all images; exiting.");
        }
        // tempTime now holds the elapsed time, not a start timestamp.
        tempTime = System.currentTimeMillis() - tempTime;
        Log.log(4, "  IT.ctor() - took " + tempTime + " millis while loading images");

        progress.step();
        waitWhilePaused();

        progress.step();
        waitWhilePaused();
        // Figure out the content access APIs available
        tempTime = System.currentTimeMillis();
        boolean hasPhonebook = PhonebookApi.isAvailable();
        boolean hasFileSystem = FileSystemApi.isAvailable();
        // Having either API is enough to continue. With neither, the midlet is told to exit.
        if (!hasPhonebook && !hasFileSystem) {
            Log.log(3, "Phone neither has a Phonebook nor FileSystem API!"
                    + " -- Application exiting.");
            midlet.exit();
            return;
        }
        if (!hasPhonebook) {
            Log.log(3, "  No Phonebook API.");
        }
        if (!hasFileSystem) {
            Log.log(3, "  No FileSystem API.");
        }
        tempTime = System.currentTimeMillis() - tempTime;
        Log.log(4, "  IT.ctor() - took " + tempTime + " millis while testing content APIs");

        // ---------------- Steps 4... Global UI initializations ----------------
        //
        progress.step();
        waitWhilePaused();
        long stepStart = System.currentTimeMillis();

        // Initialize common UI elements.
        GameScreen.setConfiguredBackKeyCode(AppData.getBackspaceKeyCode());
        GameScreen.setFullScreen(true);

        // Set UI colors
        UiColors.setHighlightColor(-12112);
        UiColors.setTextColor(255); // Blue
        logTiming(stepStart, System.currentTimeMillis(), "initializing UI props");

        // ---------------- Final steps ----------------
        //
        progress.step();
        waitWhilePaused();
        stepStart = System.currentTimeMillis();
        progress.step();

        long endTime = System.currentTimeMillis();
        logTiming(stepStart, endTime, "instantiating ActionProcessor (including wait time)");

        logTiming(startTime, endTime, "-- STARTING UP --");
        progress.finish();
        waitWhilePaused();
        Log.log(1, "IT.initApp() - Remaining memory: " + Runtime.getRuntime().freeMemory());
        // Register the SMS push listener
        String pushConnection = midlet.getAppProperty("MIDlet-Push-1");
        if (pushConnection == null) {
            pushConnection = "sms://:" + AppData.getSmsPort();
            String midletClassName = midlet.getClass().getName();
            String sender = "*";
            Log.log(0, "  Registering SMS listener on url: " + pushConnection + "...");
            try {
                PushRegistry.registerConnection(pushConnection, midletClassName, sender);
                Log.log(0, "    ...success.");
            } catch (Throwable th) {
                Log.log(3, "Failed to register SMS listener connection: " + th);
            }
        } else {
            Log.log(0, "  Registering SMS listener using JAD properties.");
        }
    } // end of init midlet

    /**
     * Exit the application
     */
    public final void exit() {
        // AppState changes only when the device name is "blackberry". getDeviceName must not
        // return null here.
        if (AppData.getDeviceName().equals("blackberry"))
            AppState.setState(1);
        Log.log(0, "Exiting the app and the App State is " + AppState.getState());
        midlet.exit();
    }

    /**
     * Waits while this object is paused, until it is notified. The time spent
     * paused is not taken into account.
     */
    private void waitWhilePaused() {
        synchronized (this) {
            // The loop re-checks the flag because wait can return on an interrupt or a spurious
            // wakeup. Interrupts are ignored.
            while (paused) {
                try {
                    this.wait();
                } catch (InterruptedException ie) {
                }
            }
        }
    }

    // Logs the time spent between the two timestamps
    private static void logTiming(long start, long end, String event) {
        // The time is the second stamp minus the first, e.g. 1000 and 1250 log "took 250 millis".
        final String str = "  IT." + "initApp() - took " + (end - start) + " millis while "
                + event;
        Log.log(4, str);
    }
}
