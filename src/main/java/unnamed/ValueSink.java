package unnamed;

import com.calnorix.cellbackup.j2me.SyncSettings;

/**
 * Stores each value in the static SyncSettings.syncValue, shared by every instance.
 */
final class ValueSink implements StringCallback
{
    public final void setSyncValue(String syncValue)
    {
        SyncSettings.syncValue = syncValue;
    }

    ValueSink(final ConfigHolder holder)
    {
    }
}
