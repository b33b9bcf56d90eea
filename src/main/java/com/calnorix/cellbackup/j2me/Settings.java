package com.calnorix.cellbackup.j2me;

/**
 * The per-screen input values under the name the field listeners use.
 */
public final class Settings extends InputState {
}
