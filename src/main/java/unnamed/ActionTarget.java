package unnamed;

/**
 * Receives the game actions (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8) sent to a widget.
 */
public interface ActionTarget {
    void handleAction(int action);
}
