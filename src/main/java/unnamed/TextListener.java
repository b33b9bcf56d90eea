package unnamed;

/**
 * StringCallback under its other name.
 */
public interface TextListener extends StringCallback {
}
