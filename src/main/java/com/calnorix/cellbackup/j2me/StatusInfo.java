package com.calnorix.cellbackup.j2me;

/**
 * The values entered on one screen (InputState), as the field listeners set them.
 */
public final class StatusInfo extends InputState {
}
