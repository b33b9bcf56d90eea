package unnamed;

/**
 * A plain Payload screen with the header image.
 */
public class ScreenManager extends Payload {
    public ScreenManager() {
        super();
    }
}
