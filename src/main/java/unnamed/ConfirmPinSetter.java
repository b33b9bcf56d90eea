/*
 * Stores each changed string in the confirm-PIN setting, ignoring the holder argument.
 */
package unnamed;

import com.calnorix.cellbackup.j2me.Settings;

final class ConfirmPinSetter implements StringCallback {
  ConfirmPinSetter(ConfigHolder c) {

  }

  public final void onChange(final String s) {
    Settings.confirmPin = s;
  }
}
