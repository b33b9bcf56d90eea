package unnamed;

import com.calnorix.cellbackup.j2me.AppState;

final class MessageListener implements TextListener {
    MessageListener(final AppMidlet midlet) {
    }

    /**
     * Keeps the latest text reported by the field in AppState.loggerUrl.
     */
    public final void onChange(final String message) {
        AppState.loggerUrl = message;
    }
}
