package unnamed;

import com.calnorix.cellbackup.j2me.Settings;

/**
 * Writes each received string to Settings.pin; the holder argument is unused.
 */
final class UserSetter
    implements StringCallback
{

    UserSetter(ConfigHolder confighold)
    {
    }

    public final void onChange(String s)
    {
        Settings.pin = s;
    }
}
