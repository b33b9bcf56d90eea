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

	private static boolean exitAfterWipe = false;

	/** Set with AppState.setDestroyRequested: an SMS wipe command ends the program after the wipe. */
	public static void setExitAfterWipe(boolean exit) {
		exitAfterWipe = exit;
	}

	public static boolean shouldExitAfterWipe() {
		return exitAfterWipe;
	}
}
