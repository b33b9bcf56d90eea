package unnamed;

import com.calnorix.cellbackup.j2me.AppState;

/**
 * Each value received replaces AppState.accountName, which is shared application-wide.
 */
final class DataPasswordSetter implements TextListener {

    /**
     * The midlet argument is accepted but not kept.
     */
    DataPasswordSetter(AppMidlet appMidlet) {
    }

    public final void onChange(String text) {
        AppState.accountName = text;
    }
}
