/*
 * Holds a single global static boolean switch, false until other code sets it.
 */
package app.home2;

public abstract class FeatureFlags {
    public static boolean enabled = false;
}
