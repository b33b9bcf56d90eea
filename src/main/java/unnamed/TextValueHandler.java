/*
 * Stores each string value it receives in AppState.textValue, replacing the previous one.
 */
package unnamed;

import com.calnorix.cellbackup.j2me.AppState;

/**
 * Minimal StringCallback that stores a simple string value into AppState.textValue.
 */
final class TextValueHandler implements StringCallback {

  TextValueHandler(Controller owner) {}

  public final void onValue(String value) {
     AppState.textValue = value;
  }
}
