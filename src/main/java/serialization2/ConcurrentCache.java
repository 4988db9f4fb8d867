/*
 * Wraps one raw ConcurrentHashMap created at construction; the static getCache returns that same
 * map for direct use.
 */
package serialization2;

import java.util.concurrent.ConcurrentHashMap;

final class ConcurrentCache {

    private final ConcurrentHashMap cache;

    public ConcurrentCache() {
        super();
        this.cache = new ConcurrentHashMap();
    }

    public static final ConcurrentHashMap getCache(ConcurrentCache $this) {
        return $this.cache;
    }
}
