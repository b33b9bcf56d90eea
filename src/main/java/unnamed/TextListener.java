package unnamed;

/**
 * A StringCallback of a text field.
 */
public interface TextListener extends StringCallback {
}
