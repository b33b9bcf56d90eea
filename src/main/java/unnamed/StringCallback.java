package unnamed;

/**
 * Told the whole text of a text field after each key.
 */
public interface StringCallback {
    void onChange(String text);
}
