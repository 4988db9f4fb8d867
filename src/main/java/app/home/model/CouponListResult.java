/*
 * Coupon list response that can total its coupons' remaining counts and find their latest expiry;
 * both the result and each Coupon implement Serializable.
 */
package app.home.model;

import com.bravovio.web.RequestResult;

import java.io.Serializable;

@com.alibaba.fastjson2.annotation.JSONType
public class CouponListResult extends RequestResult implements Serializable {
    @com.alibaba.fastjson2.annotation.JSONField(name = "data")
    public Coupon[] data;

    /**
     * Adds remainingCount across every coupon, so counts 3 and 2 give 5; a null data array returns
     * 0.
     */
    public int getTotalRemaining() {
        if (data != null) {
            int totalRemaining = 0;
            for (Coupon coupon : data) {
                totalRemaining += coupon.remainingCount;
            }
            return totalRemaining;
        }
        return 0;
    }

    /**
     * Keeps the largest expireAt seen, starting from 0, so expiries 100 and 250 give 250, while a
     * null or empty array, or only values of 0 or less, gives 0.
     */
    public long getLatestExpireAt() {
        long latestExpireAt = 0;
        if (data != null) {
            for (Coupon coupon : data) {
                if (coupon.expireAt > latestExpireAt) {
                    latestExpireAt = coupon.expireAt;
                }
            }
        }
        return latestExpireAt;
    }


    @com.alibaba.fastjson2.annotation.JSONType
    public static class Coupon implements Serializable {
        @com.alibaba.fastjson2.annotation.JSONField(name = "id")
        public int id;

        @com.alibaba.fastjson2.annotation.JSONField(name = "remaining_count")
        public int remainingCount;

        @com.alibaba.fastjson2.annotation.JSONField(name = "expire_at")
        public long expireAt;

        @com.alibaba.fastjson2.annotation.JSONField(name = "cartoon_id")
        public int cartoonId;
    }
}
