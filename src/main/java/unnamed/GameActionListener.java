package unnamed;

/**
 * Receives the game actions (UP, LEFT, RIGHT, DOWN, FIRE) sent to a widget.
 */
public interface GameActionListener extends ThemeSource {
    void onGameAction(int action);
}
