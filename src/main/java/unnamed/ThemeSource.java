package unnamed;

/**
 * UiConfig under the name GameScreen, LabelItem and ProgressReporter use.
 */
public interface ThemeSource extends UiConfig {
}
