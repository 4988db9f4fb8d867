/*
 * Exposes one process-wide boolean switch through a static accessor, starting false.
 */
package app.flags;

public abstract class FeatureFlags {

    private static boolean enabled = false;
    public static final boolean isEnabled() {
        return enabled;
    }
}
