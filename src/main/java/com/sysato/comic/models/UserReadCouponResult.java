/*
 * Holds a user's read-coupon count, latest expiry time and unlock status, on top of
 * RequestResult's own fields.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

@JSONType
public class UserReadCouponResult extends RequestResult {
    @JSONField(name = "read_coupon_count")
    public int read_coupon_count = -1;

    @JSONField(name = "last_expire_time")
    public long last_expire_time = -1L;

    @JSONField(name = "unlock_status")
    public int unlock_status;

}
