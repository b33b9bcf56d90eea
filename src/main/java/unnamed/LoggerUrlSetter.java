package unnamed;

import com.calnorix.cellbackup.j2me.AppState;

final class LoggerUrlSetter implements TextListener {
    LoggerUrlSetter(final AppMidlet midlet) {
    }

    /**
     * Keeps the latest text reported by the field in AppState.loggerUrl.
     */
    public final void onChange(final String url) {
        AppState.loggerUrl = url;
    }
}
