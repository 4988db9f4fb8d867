/*
 * Returns its argument unchanged, for use wherever an identity function is expected.
 */
package app.result;

public abstract class ObjectUtils {

    public static final Object identity(Object c) {
        return c;
    }
}
