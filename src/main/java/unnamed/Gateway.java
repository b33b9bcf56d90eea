/*
 * The switches the screens read about the gateway exchanges: the protocol (gateway) log lines,
 * the transfer (start) mode kept in GlobalState, and whether a wipe ends the program.
 */
package unnamed;

public final class Gateway {
	public static boolean isLogging() {
		return ContactProtocol.debugLogging;
	}

	public static void setLogging(boolean logging) {
		ContactProtocol.debugLogging = logging;
	}

	public static int getMode() {
		return GlobalState.getTransferMode();
	}

	/** An SMS wipe command (AppState.setDestroyRequested) ends the program after the wipe. */
	public static boolean shouldExitAfterWipe() {
		return AppState.isDestroyRequested();
	}
}
