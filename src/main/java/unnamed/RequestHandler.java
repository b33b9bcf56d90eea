package unnamed;

/**
 * The canvas as the target of a queued screen change.
 */
public interface RequestHandler {
    void handle(Payload screen);
}
