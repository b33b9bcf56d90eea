package unnamed;

/**
 * The action processor could not be created.
 */
public final class ActionProcessorException extends Exception {

  public ActionProcessorException(String message) {
    super(message);
  }
}
