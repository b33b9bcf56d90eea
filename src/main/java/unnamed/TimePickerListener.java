package unnamed;

/**
 * Told the time picker after each change of its time.
 */
public interface TimePickerListener {
    void valueChanged(TimePicker picker);
}
