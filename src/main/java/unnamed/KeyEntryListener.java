package unnamed;

/**
 * Receives the keypad keys (0-9, '*' 42, '#' 35, clear 127) sent to a widget.
 */
public interface KeyEntryListener {
    void onKeyEntered(int key);
}
