/*
 * Stores each string value it receives in AppState.logClassNames, replacing the previous one.
 */
package unnamed;

import com.calnorix.cellbackup.j2me.AppState;

/**
 * Minimal StringCallback that stores a simple string value into AppState.logClassNames.
 */
final class LogClassNamesSetter implements StringCallback {

  LogClassNamesSetter(Controller owner) {}

  public final void onChange(String value) {
     AppState.logClassNames = value;
  }
}
