package unnamed;

/**
 * An item carrying a value (ChoiceItem).
 */
public interface ObjectItem {
    Object getValue();
}
