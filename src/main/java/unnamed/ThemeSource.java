package unnamed;

/**
 * The look shared by the canvas widgets (UiConfig).
 */
public interface ThemeSource extends UiConfig {
}
