/*
 * Creates one private Object at class load; getMarker always returns that same instance.
 */
package serialization2;

public abstract class UnsetMarker {

    private static final Object marker = new Object();

    public static final Object getMarker() {
        return marker;
    }
}
