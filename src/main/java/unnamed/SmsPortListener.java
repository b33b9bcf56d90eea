package unnamed;

import com.calnorix.cellbackup.j2me.InputState;

/**
 * Writes each received string to InputState.smsPort; the holder argument is unused.
 */
final class SmsPortListener implements StringCallback {

    SmsPortListener(ConfigHolder holder) {
    }

    public final void onChange(String s) {
        InputState.smsPort = s;
    }
}
