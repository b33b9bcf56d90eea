package unnamed;

/**
 * The action thread as the owner the field listeners are created with.
 */
interface ConfigHolder {
}
