package unnamed;

/**
 * Payload under the name the softkey timer uses.
 */
public class ScreenManager extends Payload {
    public ScreenManager() {
        super();
    }
}
