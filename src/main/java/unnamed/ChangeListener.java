package unnamed;

/**
 * ActionListener under the name SelectionMenu uses: told the text of the list row picked with FIRE.
 */
public interface ChangeListener extends ActionListener {
}
