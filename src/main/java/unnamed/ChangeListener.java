package unnamed;

/**
 * An ActionListener: told the text of the list row picked with FIRE.
 */
public interface ChangeListener extends ActionListener {
}
