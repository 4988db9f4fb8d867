/*
 * Keeps a static SparseArray of PayRecord entries keyed by an int code, each holding a coupon
 * result's total remaining count and latest expiry; null results are skipped, and clearCache
 * empties it.
 */
package app.billing;

import app.episode.pay.PayRecord;

import android.util.SparseArray;

import app.home.model.CouponListResult;

public abstract class OrderCache {
    private static SparseArray cache = new SparseArray();

    public static void clearCache() {
        cache.clear();
    }

    public static void cacheOrder(int resultCode,CouponListResult data){
        if(data != null){
            PayRecord cache = new PayRecord();
            cache.index = data.getTotalRemaining();
            cache.timestamp = data.getLatestExpireAt();

            // The class name is needed because the local variable shadows the static field.
            OrderCache.cache.put(resultCode,cache);
        }

    }
}
