/*
 * Holds one global, mutable switch, jadEnabled, which starts false.
 */
package unnamed;

public final class FeatureFlags
{

    public FeatureFlags()
    {
    }

    public static boolean jadEnabled = false;
}
