package unnamed;

/** Stops the running background tasks (check-in, contact and file sync) when the program ends. */
public final class ServiceManager {
	public static void shutdown() {
		CancellableTask.cancelAll();
	}
}
