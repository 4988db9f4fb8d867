/*
 * Extends RequestResult and parses a "data" array of recharge records. The array is marked
 * PageData and the class ExtraPageCache. Each record holds present, vip and rice amounts, a price
 * string, a creation time and a month-card value.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.ExtraPageCache;
import com.bravovio.web.annotations.PageData;

@JSONType
@ExtraPageCache
public class RechargeRecordResult extends RequestResult {

    @JSONType
    public static class RechargeRecordData {

        @JSONField(name = "present")
        public int present;

        @JSONField(name = "vip")
        public int vip;

        @JSONField(name = "rice")
        public int rice;

        @JSONField(name = "price")
        public String price;

        /**
         * Held as an int, not the long used for times elsewhere.
         */
        @JSONField(name = "created_at")
        public int createdAt;

        /**
         * The -1 default stays when the key is missing, so a missing value can be told apart from
         * a sent 0.
         */
        @JSONField(name = "month_card")
        //月卡充值
        public int monthCard = -1;

    }

    /**
     * Records in response order; null when "data" is absent.
     */
    @JSONField(name = "data")
    @PageData
    public RechargeRecordData[] data;


}
