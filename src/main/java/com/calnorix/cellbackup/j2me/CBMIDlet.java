package com.calnorix.cellbackup.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Log;

// Main MIDlet; starts the application through the InitThread.

public class CBMIDlet extends MIDlet implements AppLifecycle{

    /**
     * Static so that pauseApp and destroyApp reach the thread created by the first startApp. It
     * stays null until then, which destroyApp checks.
     */
    private static  InitThread initThread = null;


    private  String dummyCanvasKey = "MY_DUMMY_CANVAS";

    /**
     * Tells the first startApp apart from a resume. pauseApp sets it and startApp clears it when
     * resuming.
     */
    private boolean paused = false;

    private static SplashCanvas splashCanvas = null;
    static {
        Log.enableInfo(true);
        Log.enableTiming(true);
        Log.enableAudit(true);
        Log.enableDebug(true);
        Log.enableError(true);
        Log.disableSourceGrouping(false);
        Log.setSourceShown(false);
    }

    /**
     * Destroy must cleanup everything.
     */
    protected void destroyApp(boolean unconditional) {

        Log.log(0,
                "(+) CBMIDlet.destroyApp " + "(unconditional: " + unconditional + ")");

        // Any Throwable from stopping the thread is logged and swallowed, so the closing log lines
        // are always written.
        try {
            // Stop the init thread's action processor
            if (initThread != null) {
                initThread.destroy();
            }

        } catch (Throwable th) {
            Log.log(3, "Throwable during destroyApp: " + th);

        }
        Log.log(0, "CBMIDlet.destroyApp - " + "\tDone stopping application.");
        Log.log(0, "CBMIDlet.destroyApp - " + "END application.");
        Log.log(2, "---------------------------------------------");
        Log.log(2, "  == END CBMIDlet ==");
        Log.log(2, "---------------------------------------------");

    }


    /**
     * Destroys the application and notifies the platform that the MIDlet has ended.
     */
    public final void exit() {
        Log.log(1, "Exiting midlet...");
        // Cleanup runs before notifyDestroyed, because the platform does not call destroyApp after
        // notifyDestroyed.
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * MIDP Activity managed pause.
     */
    protected void pauseApp() {
        // Defend against throwables here.
        try {
            Log.log(0, "(+) CBM.pauseApp");

            // Set the state to paused and pause the init thread
            paused = true;

            initThread.pause();

            Log.log(0, "(-) CBM.pauseApp - done");
        } catch (Throwable th) {
            Log.log(3, "Unhandled exception during pauseApp(): " + th);
        }
    }

    /**
     * MIDP Activity managed start app. From pause.
     */
    protected void startApp() {
        Log.log(0, "CBM.startApp -   Start app called");

        // Defend against thrown errors here
        try {
            // First start: create and run the InitThread.
            if (!paused) {
                Log.log(0, "CBM.startApp -   creating init thread");


                // The splash canvas is shown only when this application property is exactly
                // "true". An absent property or any other value skips it.
                String dummyCanvasValue = getAppProperty(dummyCanvasKey);
                if (dummyCanvasValue != null && dummyCanvasValue.equals("true")) {
                    splashCanvas = new SplashCanvas();
                    Display.getDisplay(this).setCurrent(splashCanvas);
                }



                // instantiate and run the InitThread to startup the app.
                initThread = new InitThread(this);
                // Only the first startApp creates the thread. Later calls resume the same one.
                initThread.start();
            }
            // Resume after a pause
            else {
                paused = false;
                initThread.resumeApp();

            }
        } catch (Throwable th) {

            Log.log(3, "CBM.startApp -    error running initThread: " + th);

            // In case the Init Thread is in mid-startup, let it quit.
            destroyApp(true);
        }
    }

}
