package unnamed;

import com.calnorix.cellbackup.j2me.AppState;

final class MessageListener implements TextListener {
    MessageListener(final AppMidlet midlet) {
    }

    /**
     * Keeps the latest text reported by the box in AppState.message.
     */
    public final void setMessage(final String message) {
        AppState.message = message;
    }
}
