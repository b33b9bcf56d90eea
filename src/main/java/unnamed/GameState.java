package unnamed;

/**
 * State read by GameCanvas: on a BlackBerry 8700 the RIGHT key is ignored while mode is 6.
 */
public final class GameState {
    public static int mode = 0;
}
