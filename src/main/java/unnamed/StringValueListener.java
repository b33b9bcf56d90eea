/*
 * String callback that overwrites the shared StatusInfo.lastValue with each value it receives.
 */
package unnamed;

final class StringValueListener implements StringCallback {
	StringValueListener(ConfigHolder configHolder) {
	}

	public final void onValue(String string) {
		com.calnorix.cellbackup.j2me.StatusInfo.lastValue = string;
	}
}
