package unnamed;

import com.calnorix.cellbackup.j2me.Settings;

/**
 * Writes each received string to Settings.pin; the holder argument is unused.
 */
final class PinSetter
    implements StringCallback
{

    PinSetter(ConfigHolder holder)
    {
    }

    public final void onChange(String s)
    {
        Settings.pin = s;
    }
}
