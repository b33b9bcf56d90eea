package unnamed;

import com.calnorix.cellbackup.j2me.AppState;

/**
 * Each value received replaces AppState.deviceName, which is shared application-wide.
 */
final class DeviceNameSetter implements TextListener {

    /**
     * The midlet argument is accepted but not kept.
     */
    DeviceNameSetter(AppMidlet appMidlet) {
    }

    public final void onChange(String name) {
        AppState.deviceName = name;
    }
}
