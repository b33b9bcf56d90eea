package unnamed;

/**
 * The stored settings, with the members of AppData.
 */
public final class ApplicationData extends AppData {
}
