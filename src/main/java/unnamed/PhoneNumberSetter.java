/*
 * Stores each changed string in the phone number setting, ignoring the holder argument.
 */
package unnamed;

import com.calnorix.cellbackup.j2me.Settings;

final class PhoneNumberSetter implements StringCallback {
  PhoneNumberSetter(ConfigHolder c) {

  }

  public final void onChange(final String s) {
    Settings.phoneNumber = s;
  }
}
