package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The action processor as the factory loads it, with the calls the start-up thread makes: attach
 * the MIDlet, set the start-up task, launch, pause, resume, destroy and label the file types.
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
        setFileTypeLabels();
    }
}
