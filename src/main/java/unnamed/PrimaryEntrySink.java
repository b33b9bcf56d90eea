package unnamed;

import com.calnorix.cellbackup.j2me.Settings;

final class PrimaryEntrySink implements StringCallback {
  PrimaryEntrySink(ConfigHolder c) {

  }

  public final void onChange(final String s) {
    // Copies every change straight into the shared setting.
    Settings.phoneNumber = s;
  }
}
