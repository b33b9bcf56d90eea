package unnamed;

/**
 * A listener of the time picker (see TimePickerListener).
 */
interface TimeCallback extends TimePickerListener {
}
