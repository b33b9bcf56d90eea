package unnamed;

import com.calnorix.cellbackup.j2me.AppState;

/**
 * Each value received replaces AppState.currentPin, which is shared application-wide.
 */
final class DataPasswordSetter implements TextListener {

    /**
     * The midlet argument is accepted but not kept.
     */
    DataPasswordSetter(AppMidlet appMidlet) {
    }

    public final void onChange(String text) {
        AppState.currentPin = text;
    }
}
