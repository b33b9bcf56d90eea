package unnamed;

/**
 * A listener of the time picker (see CommandListener2).
 */
interface TimeCallback extends CommandListener2 {
}
