package unnamed;

/**
 * Creates the action processor, trying the known implementations in order and
 * returning the first one that can be instantiated.
 */

public final class ActionProcessorFactory {

  /**
   * The candidates are tried in a fixed order, and the first that loads and instantiates wins. Any
   * Throwable (class absent, no public no-arg constructor, failed cast) moves on to the next. If
   * none works, ActionProcessorException is thrown.
   */
  public static de createProcessor() throws ActionProcessorException {
    de processor = null;

    try {
      System.out.println("trying blackberry specific action");
      processor =
          (de) Class.forName(
              "com.calnorix.j2me.action.att.AttActionProcessorBlackberry").newInstance();
    } catch (Throwable t1) {
      processor = null;
    }
    if (processor == null) {
      try {
        System.out.println("trying northwind normal action");
        processor = (de) Class.forName("com.calnorix.j2me.action.att.AttActionProcessor").newInstance();
      } catch (Throwable t1) {
        processor = null;
      }
    }

    if (processor == null) {
      try {
        System.out.println("trying fabrikam's action");
        // This candidate is the action processor of this package.
        processor = (de) Class.forName("unnamed.de").newInstance();
      } catch (Throwable t1) {
        processor = null;
      }
    }

    if (processor == null) {
      System.out.println("Action Processor could not be created");
      throw new ActionProcessorException("Action Processor could not be created");
    }
    return processor;
  }
}
