package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The action processor as the factory loads it and as the start-up thread drives it, with the
 * start-up calls under the names used there.
 */
public class de extends ActionProcessor {
    public de() {
        super();
    }

    public final void attachMidlet(MIDlet m) {
        setMidlet(m);
    }

    public final void setStartupTask(StartupTask task) {
        setListener(task);
    }

    public final void execute() {
        launch();
    }

    public final void pause() {
        suspend();
    }

    public final void resume() {
        refreshView();
    }

    public final void destroy() {
        retryAutoSync();
    }

    public final void onStringsLoaded() {
        setButtonLabels();
    }
}
