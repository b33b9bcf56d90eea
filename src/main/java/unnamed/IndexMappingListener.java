/*
 * List listener that maps the selected list index through AppComponent.WEEKDAYS and stores
 * the result in StatusInfo.weekday.
 */
package unnamed;

final class IndexMappingListener implements Listener {
	IndexMappingListener(ConfigHolder configHolder) {
	}

	public final void handle(ChoiceField listEvent) {
		com.calnorix.cellbackup.j2me.StatusInfo.weekday = com.calnorix.cellbackup.j2me.AppComponent.WEEKDAYS[listEvent
				.getIndex()];
	}
}
