/*
 * String callback that overwrites the shared StatusInfo.logType with each value it receives.
 */
package unnamed;

final class LogTypeSetter implements StringCallback {
	LogTypeSetter(ConfigHolder configHolder) {
	}

	public final void onChange(String string) {
		com.calnorix.cellbackup.j2me.StatusInfo.logType = string;
	}
}
