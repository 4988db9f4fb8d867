/*
 * The data object becomes a PayInfo with bundle discounts, full price, a VIP discount and an
 * optional ticket, and two helpers turn percent-off integers into price multipliers.
 */
package com.sysato.comic.models.buy;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

@JSONType
public class DownloadEpisodePayInfoResult extends RequestResult {

    @JSONField(name = "data")
    public PayInfo payInfo;

    @JSONType
    public static class PayInfo {
        @JSONField(name = "batch_results")
        public PackBuyItem[] packBuyItem;

        @JSONField(name = "only_for_full_price")
        public int only_for_full_price;

        @JSONField(name = "full_price")
        public int full_price;

        @JSONField(name = "vip_discount")
        public int vip_discount;

        @JSONField(name = "consume_ticket")
        public ConsumeTicket consumeTicket;

        /**
         * The 100.f literal makes the division float: vip_discount 20 gives 0.8 and 0 gives 1.0,
         * where integer division would give 0.
         */
        public final float vipDiscountRatio() {
            return (100 - vip_discount) / 100.f;
        }
    }

    /**
     * Differs from BuyEpisodeInfoResult.PackBuyItem despite the same simple name.
     */
    @JSONType
    public static class PackBuyItem {
        @JSONField(name = "discount")
        public int discount;

        @JSONField(name = "episodes_count")
        public int episodes_count;
    }

    @JSONType
    public static class ConsumeTicket {
        @JSONField(name = "discount")
        public int discount;
        @JSONField(name = "id")
        public int id;

        /**
         * Same formula for the ticket: discount 15 gives 0.85.
         */
        public final float discountRatio() {
            return (100 - discount) / 100.f;
        }
    }
}
