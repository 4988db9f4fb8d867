package com.sysato.community.cache;

import android.os.Bundle;
import androidx.annotation.NonNull;

import java.util.HashMap;

/**
 * With a null bundle the value lives in the map under the "" key. With a bundle, the subclass
 * reads and writes the bundle instead. One timestamp covers every entry and is refreshed by each
 * save.
 */
public abstract class BaseCache<T> {

    /**
     * 12 * 60 * 60 * 1000 = 43,200,000 ms (12 hours), which fits in an int.
     */
    private static final int EXPIRY_INTERVAL = 12 * 60 * 60 * 1000;

    private long timestamp = 0;

    protected HashMap<String, T> cache = new HashMap<>();

    protected int getExpiryMillis() {
        return EXPIRY_INTERVAL;
    }

    public abstract T readFromBundle(@NonNull Bundle bundle);

    public abstract void writeToBundle(T obj, @NonNull Bundle bundle);

    public boolean isEmpty() {
        return cache.isEmpty();
    }

    public void clear() {
        cache.clear();
    }

    public void loadData(Bundle bundle, @NonNull LoadCallback<T> callback) {
        // Default implement for load data from cache.
        // For memory cache, just check expired.
        if (!isEmpty()) {
            // Expiry is checked here only when the map holds data. Bundle loads check the shared
            // timestamp below.
            long threshold = System.currentTimeMillis() - this.getExpiryMillis();
            if (this.timestamp < threshold) {
                // Data is expired, clear cached data.
                this.clear();
            }
        }

        if (bundle == null ? isEmpty()
                : this.timestamp < System.currentTimeMillis() - this.getExpiryMillis()) {
            // No cached data.
            callback.onEmpty();
        } else {
            // load from memory cache.
            if (bundle == null) {
                callback.onLoaded(this.cache.get(""));
            } else {
                T objectData = this.readFromBundle(bundle);
                if (objectData != null) {
                    callback.onLoaded(objectData);
                } else {
                    callback.onEmpty();
                }
            }
        }
    }

    public void save(T objectData, Bundle bundle) {
        // The timestamp is refreshed on bundle saves too, even though the map is untouched.
        this.timestamp = System.currentTimeMillis();
        if (bundle == null) {
            this.cache.put("", objectData);
        } else {
            this.writeToBundle(objectData, bundle);
        }
    }

    public interface LoadCallback<T> {
        void onLoaded(T data);

        void onEmpty();
    }
}
