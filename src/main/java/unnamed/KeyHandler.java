package unnamed;

/**
 * Abstraction to supply keypress handling. This is a generic handler for
 * sending key presses to some kind of object.
 *
 */
public interface KeyHandler {
  /** Take an action based upon a keypress */
  public void handleKey(int keyCode);

}
