/*
 * Models the purchase-options response for an episode. Its data object becomes a BuyEpisodeInfo,
 * which holds prices, a fee type and ten optional offer fields, each typed by a small nested
 * class. An offer absent from the JSON stays null, so callers check it before reading it. The
 * toString methods chain: each prints nested objects through their own toString, arrays through
 * Arrays.toString, and null members as the text null. No field is checked for range or for
 * agreement with the others.
 */
package com.sysato.comic.models.buy;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.util.Arrays;

@JSONType
public class BuyEpisodeInfoResult extends RequestResult {

    @JSONField(name = "data")
    public BuyEpisodeInfo episodeInfo;

    /**
     * Delegates to BuyEpisodeInfo.toString, so a null episodeInfo prints as episodeInfo=null.
     */
    @Override
    @NonNull
    public final String toString() {
        return "BuyEpisodeInfoResult{" +
                "episodeInfo=" + episodeInfo +
                '}';
    }

    /**
     * A bundle offer with a price, a pre-discount price and the ids of the episodes it covers.
     */
    @JSONType
    public static class PackBuyItem {
        @JSONField(name = "title_info")
        public String title_info;

        @JSONField(name = "discount_id")
        public int discount_id;

        @JSONField(name = "fee")
        public int fee;

        @JSONField(name = "original_fee")
        public int original_fee;

        /**
         * Null when the key is absent; toString still works because Arrays.toString returns the
         * text null for a null array.
         */
        @JSONField(name = "episode_ids")
        public int[] episode_ids;

        @JSONField(name = "msg")
        public String msg;

        /**
         * Prints the fields in an order that differs from the declarations, with discount_id last.
         */
        @Override
        @NonNull
        public final String toString() {
            return "PackBuyItem{" +
                    "title_info='" + title_info + '\'' +
                    ", fee=" + fee +
                    ", original_fee=" + original_fee +
                    ", episode_ids=" + Arrays.toString(episode_ids) +
                    ", msg='" + msg + '\'' +
                    ", discount_id=" + discount_id +
                    '}';
        }
    }

    /**
     * Holds only fee and original_fee; NewSubscriptionItem, read from a different key, adds
     * vip_type, msg and discount_id.
     */
    @JSONType
    public static class SubscriptionItem {
        @JSONField(name = "fee")
        public int fee;
        @JSONField(name = "original_fee")
        public int original_fee;

        @Override
        @NonNull
        public final String toString() {
            return "SubscriptionItem{" +
                    "fee=" + fee +
                    ", original_fee=" + original_fee +
                    '}';
        }
    }

    @JSONType
    public static class NewSubscriptionItem {
        @JSONField(name = "fee")
        public int fee;
        @JSONField(name = "original_fee")
        public int original_fee;
        @JSONField(name = "vip_type")
        public int vip_type;
        @JSONField(name = "msg")
        public String msg;
        @JSONField(name = "discount_id")
        public int discount_id;

        @Override
        @NonNull
        public final String toString() {
            return "NewSubscriptionItem{" +
                    "fee=" + fee +
                    ", original_fee=" + original_fee +
                    ", vip_type=" + vip_type +
                    ", msg='" + msg + '\'' +
                    ", discount_id=" + discount_id +
                    '}';
        }
    }

    /**
     * NewUnlockItem, NewTotalBuyItem and NewVipFreeSeeItem share the same four fields and toString
     * layout but are separate types, so a field added to one is absent from the others.
     */
    @JSONType
    public static class NewUnlockItem {
        @JSONField(name = "fee")
        public int fee;
        @JSONField(name = "vip_type")
        public int vip_type;
        @JSONField(name = "msg")
        public String msg;
        @JSONField(name = "discount_id")
        public int discount_id;

        @Override
        @NonNull
        public final String toString() {
            return "NewUnlockItem{" +
                    "fee=" + fee +
                    ", vip_type=" + vip_type +
                    ", msg='" + msg + '\'' +
                    ", discount_id=" + discount_id +
                    '}';
        }
    }

    /**
     * Holds only vip_type, the same shape as NewVipFirstSeeItem, but bound to its own key.
     */
    @JSONType
    public static class NewVipExclusiveItem {
        @JSONField(name = "vip_type")
        public int vip_type;

        @Override
        @NonNull
        public final String toString() {
            return "NewVipExclusiveItem{" +
                    "vip_type=" + vip_type +
                    '}';
        }
    }

    @JSONType
    public static class NewTotalBuyItem {
        @JSONField(name = "fee")
        public int fee;
        @JSONField(name = "vip_type")
        public int vip_type;
        @JSONField(name = "msg")
        public String msg;
        @JSONField(name = "discount_id")
        public int discount_id;

        @Override
        @NonNull
        public final String toString() {
            return "NewTotalBuyItem{" +
                    "fee=" + fee +
                    ", vip_type=" + vip_type +
                    ", msg='" + msg + '\'' +
                    ", discount_id=" + discount_id +
                    '}';
        }
    }

    @JSONType
    public static class NewVipFirstSeeItem {
        @JSONField(name = "vip_type")
        public int vip_type;

        @Override
        @NonNull
        public final String toString() {
            return "NewVipFirstSeeItem{" +
                    "vip_type=" + vip_type +
                    '}';
        }
    }

    @JSONType
    public static class NewVipFreeSeeItem {
        @JSONField(name = "fee")
        public int fee;
        @JSONField(name = "vip_type")
        public int vip_type;
        @JSONField(name = "msg")
        public String msg;
        @JSONField(name = "discount_id")
        public int discount_id;

        @Override
        @NonNull
        public final String toString() {
            return "NewVipFreeSeeItem{" +
                    "fee=" + fee +
                    ", vip_type=" + vip_type +
                    ", msg='" + msg + '\'' +
                    ", discount_id=" + discount_id +
                    '}';
        }
    }

    /**
     * The one offer class with no price or vip_type, only message, action and button text strings.
     */
    @JSONType
    public static class NewUnsupportedItem {
        @JSONField(name = "message")
        public String message;
        @JSONField(name = "action")
        public String action;
        @JSONField(name = "btn_words")
        public String btn_words;

        @Override
        @NonNull
        public final String toString() {
            return "NewUnsupportedItem{" +
                    "message='" + message + '\'' +
                    ", action='" + action + '\'' +
                    ", btn_words='" + btn_words + '\'' +
                    '}';
        }
    }

    /**
     * The only nested class without a toString override, so BuyEpisodeInfo.toString prints it as
     * Object's default class name and hash, not its fields.
     */
    @JSONType
    public static class AdvanceItem {
        @JSONField(name = "rice")
        public int rice;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "content")
        public String content;
        @JSONField(name = "buy_title")
        public String buy_title;
        @JSONField(name = "discount_id")
        public int discount_id;
        @JSONField(name = "purchased_message")
        public String purchased_message;
        @JSONField(name = "purchased_user_count")
        public int purchased_user_count;
        /**
         * Null when the key is absent, while an empty JSON array gives a zero-length array.
         */
        @JSONField(name = "purchased_user_photos")
        public String[] purchased_user_photos;
    }

    /**
     * Several Java names differ from their keys: ad_unlock becomes ad_unlock_type, subscription
     * becomes subscriptionItem, and the new_* keys fill m-prefixed fields. Match JSON by the
     * annotated key, not by field name.
     */
    @JSONType
    public static class BuyEpisodeInfo {
        @JSONField(name = "unlock_fee")
        public int unlock_fee;

        @JSONField(name = "ad_unlock")
        public int ad_unlock_type;

        // 全价
        @JSONField(name = "full_price")
        public int full_price;

        @JSONField(name = "subscription")
        public SubscriptionItem subscriptionItem;

        /**
         * Null when absent and printed through Arrays.toString.
         */
        @JSONField(name = "pack_buy_items")
        public PackBuyItem[] packBuyItems;

        @JSONField(name = "fee_type")
        public int fee_type;

        @JSONField(name = "new_subscription")
        public NewSubscriptionItem mNewSubscriptionItem;
        @JSONField(name = "new_unlock")
        public NewUnlockItem mNewUnlockItem;
        @JSONField(name = "new_vip_Exclusive")
        public NewVipExclusiveItem mNewVipExclusiveItem;
        @JSONField(name = "new_total_buy")
        public NewTotalBuyItem mNewTotalBuyItem;
        @JSONField(name = "new_vip_first_see")
        public NewVipFirstSeeItem mNewVipFirstSeeItem;
        @JSONField(name = "new_vip_free")
        public NewVipFreeSeeItem mNewVipFreeSeeItem;
        @JSONField(name = "new_unsupported")
        public NewUnsupportedItem mNewUnsupportedItem;

        @JSONField(name = "advance")
        public AdvanceItem mAdvanceItem;

        /**
         * mAdvanceItem appears under the label mNewAdvanceItem, so search log output for that
         * label.
         */
        @Override
        @NonNull
        public final String toString() {
            return "BuyEpisodeInfo{" +
                    "unlock_fee=" + unlock_fee +
                    ", ad_unlock_type=" + ad_unlock_type +
                    ", full_price=" + full_price +
                    ", subscriptionItem=" + subscriptionItem +
                    ", packBuyItems=" + Arrays.toString(packBuyItems) +
                    ", fee_type=" + fee_type +
                    ", mNewSubscriptionItem=" + mNewSubscriptionItem +
                    ", mNewUnlockItem=" + mNewUnlockItem +
                    ", mNewVipExclusiveItem=" + mNewVipExclusiveItem +
                    ", mNewTotalBuyItem=" + mNewTotalBuyItem +
                    ", mNewVipFirstSeeItem=" + mNewVipFirstSeeItem +
                    ", mNewVipFreeSeeItem=" + mNewVipFreeSeeItem +
                    ", mNewUnsupportedItem=" + mNewUnsupportedItem +
                    ", mNewAdvanceItem=" + mAdvanceItem +
                    '}';
        }
    }

}
