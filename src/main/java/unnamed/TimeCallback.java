package unnamed;

/**
 * The time picker's listener (CommandListener2) under the name some field listeners use.
 */
interface TimeCallback extends CommandListener2 {
}
