package unnamed;

import com.calnorix.cellbackup.j2me.AppState;

final class DayOfMonthSetter implements CountHandler {

    DayOfMonthSetter(AppMidlet appMidlet) {
    }

    public final void apply(ChoiceField form) {
        int y = form.getSelectedIndex();
        // Stores the form's selected index plus one, so 0 becomes a count of 1.
        AppState.dayOfMonth = y + 1;
    }
}
