package unnamed;

/**
 * <code>GlobalFlags</code> is a container for global flags.
 *
 */
public final class GlobalFlags {
    
    /**
     * A single static flag for the whole application, false until some code sets it.
     */
    public static boolean enabled = false;
}
