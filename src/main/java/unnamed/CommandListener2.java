package unnamed;

/**
 * Told the time picker after each change of its time.
 */
public interface CommandListener2 {
    void valueChanged(TimePicker picker);
}
