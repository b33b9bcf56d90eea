package unnamed;

/**
 * UiConfig under the name the action processor uses.
 */
public interface UiConstants extends UiConfig {
}
