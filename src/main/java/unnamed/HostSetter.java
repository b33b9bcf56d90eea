package unnamed;

import com.calnorix.cellbackup.j2me.Settings;

/**
 * Writes each received string to Settings.host; the holder argument is unused.
 */
final class HostSetter
    implements StringCallback
{

    HostSetter(ConfigHolder confighold)
    {
    }

    public final void setValue(String s)
    {
        Settings.host = s;
    }
}
