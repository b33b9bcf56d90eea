package unnamed;

import com.calnorix.cellbackup.j2me.AppState;

/**
 * Each value received replaces AppState.dataKey, which is shared application-wide.
 */
final class DataKeySetter implements TextListener {

    /**
     * The midlet argument is accepted but not kept.
     */
    DataKeySetter(AppMidlet appMidlet) {
    }

    public final void setValue(String key) {
        AppState.dataKey = key;
    }
}
