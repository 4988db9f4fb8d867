package app.billing;

import cache.CouponSnapshot;

import android.util.SparseArray;

import app.home.model.CouponListResult;

public abstract class OrderCache {
    private static SparseArray cache = new SparseArray();

    public static void clearCache() {
        cache.clear();
    }

    public static void cacheOrder(int resultCode,CouponListResult data){
        if(data != null){
            CouponSnapshot cache = new CouponSnapshot();
            cache.index = data.getTotalRemaining();
            cache.timestamp = data.getLatestExpireAt();

            OrderCache.cache.put(resultCode,cache);
        }

    }
}
