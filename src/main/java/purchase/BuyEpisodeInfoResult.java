/*
 * Response model for an episode's purchase options, mapped from JSON by fastjson2 through the key
 * names in the JSONField annotations. The top-level data object becomes BuyEpisodeInfo, which
 * holds the unlock fee, ad-unlock type, full price and fee type plus one nested object per offer
 * kind: subscription, pack purchases, new-style subscription, unlock, VIP-exclusive, total buy,
 * VIP first-see, VIP free, unsupported notice and advance. Nested objects missing from the JSON
 * stay null and int fields stay 0; the toString methods print such nulls as text for logging.
 */
package purchase;

import java.util.Arrays;

import com.bravovio.web.RequestResult;

import com.alibaba.fastjson2.annotation.JSONType;
import com.alibaba.fastjson2.annotation.JSONField;

@JSONType
public class BuyEpisodeInfoResult extends RequestResult {
    @JSONField(name = "data")
    public BuyEpisodeInfo episodeInfo;

    /**
     * Delegates to BuyEpisodeInfo.toString, printing null when the data key was missing.
     */
    @Override
    public String toString() {
        return "BuyEpisodeInfoResult{" +
                "episodeInfo=" + episodeInfo +
                '}';
    }

    /**
     * Each field is filled from the JSON key named in its annotation; the key for newVipExclusive
     * is spelled new_vip_Exclusive, with a capital E.
     */
    @JSONType
    public static class BuyEpisodeInfo {
        @JSONField(name = "unlock_fee")
        public int unlockFee;
        @JSONField(name = "ad_unlock")
        public int adUnlockType;
        @JSONField(name = "full_price")
        public int fullPrice;//全本价格
        @JSONField(name = "subscription")
        public SubscriptionItem subscription;
        /**
         * Array of pack offers; stays null when the key is absent.
         */
        @JSONField(name = "pack_buy_items")
        public PackBuyItem[] packBuyItems;
        @JSONField(name = "fee_type")
        public int feeType;

        @JSONField(name = "new_subscription")
        public NewSubscriptionItem newSubscription;
        @JSONField(name = "new_unlock")
        public NewUnlockItem newUnlock;
        @JSONField(name = "new_vip_Exclusive")
        public NewVipExclusiveItem newVipExclusive;
        @JSONField(name = "new_total_buy")
        public NewTotalBuyItem newTotalBuy;
        @JSONField(name = "new_vip_first_see")
        public NewVipFirstSeeItem newVipFirstSee;

        @JSONField(name = "new_vip_free")
        public NewVipFreeSeeItem newVipFree;
        @JSONField(name = "new_unsupported")
        public NewUnsupportedItem newUnsupported;
        @JSONField(name = "advance")
        public AdvanceItem advance;

        /**
         * Labels mix JSON key names with m-prefixed names, so log text does not always match the
         * field names; Arrays.toString prints null for a missing packBuyItems array, and
         * AdvanceItem has no toString of its own, so advance prints as class name and hash.
         */
        @Override
        public String toString() {
            return "BuyEpisodeInfo{" +
                    "unlock_fee=" + unlockFee +
                    ", ad_unlock_type=" + adUnlockType +
                    ", full_price=" + fullPrice +
                    ", subscriptionItem=" + subscription +
                    ", packBuyItems=" + Arrays.toString(packBuyItems) +
                    ", fee_type=" + feeType +
                    ", mNewSubscriptionItem=" +newSubscription+
                    ", mNewUnlockItem="+newUnlock+
                    ", mNewVipExclusiveItem="+newVipExclusive+
                    ", mNewTotalBuyItem="+newTotalBuy+
                    ", mNewVipFirstSeeItem="+newVipFirstSee+
                    ", mNewVipFreeSeeItem="+newVipFree+
                    ", mNewUnsupportedItem="+newUnsupported+
                    ", mNewAdvanceItem="+advance+
                    '}';
        }
    }

    @JSONType
    public static class SubscriptionItem {
        @JSONField(name = "fee")
        public int fee;
        @JSONField(name = "original_fee")
        public int originalFee;

        @Override
        public String toString() {
            return "SubscriptionItem{" +
                    "fee=" + fee +
                    ", original_fee=" + originalFee +
                    '}';
        }
    }

    @JSONType
    public static class PackBuyItem {
        @JSONField(name = "title_info")
        public String titleInfo;
        @JSONField(name = "fee")
        public int fee;
        @JSONField(name = "original_fee")
        public int originalFee;
        @JSONField(name = "episode_ids")
        public int[] episodeIds;//打包的episode_ids
        @JSONField(name = "msg")
        public String msg;
        @JSONField(name = "discount_id")
        public int discountId;

        @Override
        public String toString() {
            return "PackBuyItem{" +
                    "title_info='" + titleInfo + '\'' +
                    ", fee=" + fee +
                    ", original_fee=" + originalFee +
                    ", episode_ids=" + Arrays.toString(episodeIds) +
                    ", msg='" + msg + '\'' +
                    ", discount_id=" + discountId +
                    '}';
        }
    }

    @JSONType
    public static class NewSubscriptionItem {
        @JSONField(name = "fee")
        public int fee;
        @JSONField(name = "original_fee")
        public int originalFee;
        @JSONField(name = "vip_type")
        public int vipType;
        @JSONField(name = "msg")
        public String msg;
        @JSONField(name = "discount_id")
        public int discountId;

        @Override
        public String toString() {
            return "NewSubscriptionItem{" +
                    "fee=" + fee +
                    ", original_fee=" + originalFee +
                    ", vip_type=" + vipType +
                    ", msg='" + msg + '\'' +
                    ", discount_id=" + discountId +
                    '}';
        }
    }
    @JSONType
    public static class NewUnlockItem {
        @JSONField(name = "fee")
        public int fee;
        @JSONField(name = "vip_type")
        public int vipType;
        @JSONField(name = "msg")
        public String msg;
        @JSONField(name = "discount_id")
        public int discountId;

        @Override
        public String toString() {
            return "NewUnlockItem{" +
                    "fee=" + fee +
                    ", vip_type=" + vipType +
                    ", msg='" + msg + '\'' +
                    ", discount_id=" + discountId +
                    '}';
        }
    }
    @JSONType
    public static class NewVipExclusiveItem {
        @JSONField(name = "vip_type")
        public int vipType;
        @Override
        public String toString() {
            return "NewVipExclusiveItem{" +
                    "vip_type=" + vipType +
                    '}';
        }
    }
    @JSONType
    public static class NewTotalBuyItem {
        @JSONField(name = "fee")
        public int fee;
        @JSONField(name = "vip_type")
        public int vipType;
        @JSONField(name = "msg")
        public String msg;
        @JSONField(name = "discount_id")
        public int discountId;

        @Override
        public String toString() {
            return "NewTotalBuyItem{" +
                    "fee=" + fee +
                    ", vip_type=" + vipType +
                    ", msg='" + msg + '\'' +
                    ", discount_id=" + discountId +
                    '}';
        }
    }
    @JSONType
    public static class NewVipFirstSeeItem {
        @JSONField(name = "vip_type")
        public int vipType;

        @Override
        public String toString() {
            return "NewVipFirstSeeItem{" +
                    "vip_type=" + vipType +
                    '}';
        }
    }
    @JSONType
    public static class NewVipFreeSeeItem {
        @JSONField(name = "fee")
        public int fee;
        @JSONField(name = "vip_type")
        public int vipType;
        @JSONField(name = "msg")
        public String msg;
        @JSONField(name = "discount_id")
        public int discountId;

        @Override
        public String toString() {
            return "NewVipFreeSeeItem{" +
                    "fee=" + fee +
                    ", vip_type=" + vipType +
                    ", msg='" + msg + '\'' +
                    ", discount_id=" + discountId +
                    '}';
        }
    }
    @JSONType
    public static class NewUnsupportedItem {
        @JSONField(name = "message")
        public String message;
        @JSONField(name = "action")
        public String action;
        @JSONField(name = "btn_words")
        public String btnWords;

        @Override
        public String toString() {
            return "NewUnsupportedItem{" +
                    "message='" + message + '\'' +
                    ", action='" + action + '\'' +
                    ", btn_words='" + btnWords + '\'' +
                    '}';
        }
    }
    @JSONType
    public static class AdvanceItem {
        @JSONField(name = "title")
        public String title;
        /**
         * price is filled from the JSON key rice, as written in the annotation, not from a key
         * named price.
         */
        @JSONField(name = "rice")
        public int price;
        @JSONField(name = "content")
        public String content;
        @JSONField(name = "buy_title")
        public String buyTitle;
        @JSONField(name = "discount_id")
        public int discountId;
        @JSONField(name = "purchased_message")
        public String purchasedMessage;
        @JSONField(name = "purchased_user_photos")
        public String[] purchasedUserPhotos;
        @JSONField(name = "purchased_user_count")
        public int purchasedUserCount;
    }
}
