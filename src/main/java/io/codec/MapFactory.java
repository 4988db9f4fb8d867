/*
 * Creates a ConcurrentHashMap with the given initial capacity and returns it as a plain Map.
 */
package io.codec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class MapFactory {
    public static final Map createConcurrentMap(int initialCapacity) {
        return new ConcurrentHashMap(initialCapacity);
    }
}
