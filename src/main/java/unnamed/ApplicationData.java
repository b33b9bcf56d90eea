package unnamed;

/**
 * The stored settings (AppData) under the name the protocol stream uses.
 */
public final class ApplicationData extends AppData {
}
