/*
 * Parses a "data" array of read coupons, each with an id, remaining count and expiry. isAvailable
 * checks both the count and the expiry, and consume spends one use.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

@JSONType
public class ReadCouponResult extends RequestResult {

    @JSONType
    public static class ReadCoupon {
        @JSONField(name = "id")
        public int id;

        @JSONField(name = "remaining_count")
        public int remainingCount;

        @JSONField(name = "expire_at")
        public long expireAt;

        public boolean isAvailable() {
            // Dividing milliseconds by 1000 gives epoch seconds, so expireAt must be in seconds.
            // Example: with expireAt 1700000000 and the clock at 1699999999 seconds, a coupon with
            // remainingCount 1 is available.
            final long now = System.currentTimeMillis() / 1000L;
            // Both parts must hold: a count of 0 or an expiry at or before now returns false.
            return remainingCount > 0 && now < expireAt;
        }

        public void consume() {
            // Each call lowers the count by one in memory only; once it reaches 0, isAvailable
            // reports false.
            remainingCount--;
        }
    }

    @JSONField(name = "data")
    public ReadCoupon[] coupons;
}
