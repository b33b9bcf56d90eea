package unnamed;

/**
 * The WAP authentication log class (LOGCLASS_1).
 */
public final class WapAuthService {

	public static boolean logEnabled = false;
}
