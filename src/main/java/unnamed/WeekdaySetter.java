package unnamed;

import com.calnorix.cellbackup.j2me.AppState;
import com.calnorix.cellbackup.j2me.CBMarker;

final class WeekdaySetter implements CountHandler {
    WeekdaySetter(final AppMidlet midlet) {
    }

    public final void apply(final ChoiceField field) {
        // The field's selected index indexes the level table; a value out of range throws
        // ArrayIndexOutOfBoundsException.
        AppState.weekday =
          CBMarker.WEEKDAYS[field.getSelectedIndex()];
    }
}
