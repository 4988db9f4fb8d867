/*
 * Unlock-status response with a coupon count and a last expiry time; isUnlocked treats only
 * unlockStatus 1 as unlocked.
 */
package app.home.model;

import com.bravovio.web.RequestResult;

@com.alibaba.fastjson2.annotation.JSONType
public class UnlockStatusResult extends RequestResult {
    @com.alibaba.fastjson2.annotation.JSONField(name = "unlock_status")
    public int unlockStatus;

    /**
     * Both start at -1 instead of 0, so a key missing from the response leaves -1.
     */
    @com.alibaba.fastjson2.annotation.JSONField(name = "read_coupon_count")
    public int readCouponCount = -1;

    @com.alibaba.fastjson2.annotation.JSONField(name = "last_expire_time")
    public long lastExpireTime = -1;


    public boolean isUnlocked() {
        return unlockStatus == 1;
    }

}
