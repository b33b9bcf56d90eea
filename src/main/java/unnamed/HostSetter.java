package unnamed;

import com.calnorix.cellbackup.j2me.Settings;

/**
 * Writes each received string to Settings.serverUrl; the holder argument is unused.
 */
final class HostSetter
    implements StringCallback
{

    HostSetter(ConfigHolder holder)
    {
    }

    public final void onChange(String s)
    {
        Settings.serverUrl = s;
    }
}
