package unnamed;

/**
 * The application canvas as seen by screens that size items to it.
 */
public interface AppComponent {
    int getWidth();

    int getHeight();
}
