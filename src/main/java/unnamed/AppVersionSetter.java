package unnamed;

import com.calnorix.cellbackup.j2me.SyncSettings;

/**
 * Stores each value in the static SyncSettings.appVersion, shared by every instance.
 */
final class AppVersionSetter implements StringCallback
{
    public final void onChange(String version)
    {
        SyncSettings.appVersion = version;
    }

    AppVersionSetter(final ConfigHolder holder)
    {
    }
}
