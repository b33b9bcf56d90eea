package unnamed;

/**
 * Told the text of the list row picked with FIRE.
 */
public interface ActionListener {
    void perform(String text);
}
