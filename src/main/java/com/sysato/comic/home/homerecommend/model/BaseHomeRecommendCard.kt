/*
 * Models the cards of a home recommendation feed as a closed set of Gson-mapped data classes, one
 * subclass of BaseHomeRecommendCard per layout. Each card holds a list of items. Each item keeps
 * its nullable JSON values in private constructor properties and exposes them through getters that
 * turn null into an empty string, so view code never handles null text. Every card except
 * BannerCard also carries a TakeTurns value, and its isSupportReplace getter reports whether that
 * value has a non-empty next_request_param. Because the base class is sealed, a when over a card
 * can cover every subclass without an else branch.
 */
package com.sysato.comic.home.homerecommend.model

import android.text.TextUtils
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.sysato.comic.models.ComicDetailResult

@Keep
sealed class BaseHomeRecommendCard {

    /**
     * 头图 - 轮播图容器
     */
    @Keep
    data class BannerCard(
        @SerializedName("items") private val _bannerItems: List<BannerItem>?
    ): BaseHomeRecommendCard() {
        var comicDetail : ComicDetailResult.ComicDetail? = null

        /**
         * Builds a new list on every call, so each call pays for the filtering, and a caller that
         * mutates the result does not touch the card.
         */
        fun getBannerItems(): List<BannerItem> {
            // A missing or null items key leaves _bannerItems null, and the elvis return then
            // gives an empty list instead of failing.
            _bannerItems ?: return listOf()
            // Gson can put null elements into a List<BannerItem> despite the non-null element
            // type, and filterNotNull drops them. For example, the list [a, null, b] is returned
            // as [a, b].
            return _bannerItems.filterNotNull()
        }

        /**
         * Holds one slide of the banner. Unlike the other item types it has a background image URL
         * and no title. old_track_data stays public and nullable, while the string fields are read
         * only through the getters below.
         */
        @Keep
        data class BannerItem(
            @SerializedName("image_url") private val _image_url: String?,
            @SerializedName("bg_image_url") private val _bg_image_url: String?,
            @SerializedName("action_url") private val _action_url: String?,
            @SerializedName("track_data") private val _track_data: String?,
            @SerializedName("old_track_data") val old_track_data: OldTrackData?,
        ) {
            /**
             * These getters run on every access and return "" when the JSON value was absent or
             * null. An empty result therefore cannot tell a missing value from one sent as an
             * empty string.
             */
            val actionUrl: String
                get() = _action_url ?: ""
            val imageUrl: String
                get() = _image_url ?: ""
            val bgImageUrl: String
                get() = _bg_image_url ?: ""
            val trackData: String
                get() = _track_data ?: ""
            var autoPlayAnimPosition = -1
        }
    }


    /**
     * 横滚大图
     */
    @Keep
    data class HorizontalScrollBigCard(
        @SerializedName("title") var title: String?,
        @SerializedName("more") var more: More?,
        @SerializedName("take_turns") var take_turns: TakeTurns?,
        @SerializedName("items") var items: List<HorizontalScrollBigCardItem>?,
    ) : BaseHomeRecommendCard() {

        /**
         * Returns true only when take_turns is present and its next_request_param is neither null
         * nor empty, because TextUtils.isEmpty treats both cases the same way. For example,
         * take_turns = null gives false, next_request_param = "" gives false and "p=2" gives true.
         * Every card type except BannerCard repeats this getter, so a change to the rule has to be
         * made in each copy.
         */
        val isSupportReplace: Boolean
            get() {
                // The elvis return ends the check early when the JSON had no take_turns object.
                take_turns ?: return false
                // take_turns is a public var, so Kotlin cannot smart-cast it after the null check
                // above, and !! is needed to reach next_request_param.
                return !TextUtils.isEmpty(take_turns!!.next_request_param)
            }

        /**
         * This item type matches HorizontalScrollCardItem field for field.
         * bottom_background_color, superscript_image and subscript pass through as nullable values
         * with no empty-string default.
         */
        @Keep
        data class HorizontalScrollBigCardItem(
            @SerializedName("image_url") private val _image_url: String?,
            @SerializedName("action_url") private val _action_url: String?,
            @SerializedName("title") private val _title: String?,
            @SerializedName("sub_title") private val _sub_title: String?,
            @SerializedName("bottom_background_color") val bottom_background_color: String?,
            @SerializedName("superscript_image") val superscript_image: String?,
            @SerializedName("subscript") val subscript: Subscript?,
            @SerializedName("track_data") private val _track_data: String?,
        ) {
            /**
             * imageUrl, actionUrl, title, subTitle and trackData each fall back to "" when their
             * JSON key is missing or null.
             */
            val imageUrl: String
                get() = _image_url ?: ""
            val actionUrl: String
                get() = _action_url ?: ""
            val title: String
                get() = _title ?: ""
            val subTitle: String
                get() = _sub_title ?: ""
            val trackData: String
                get() = _track_data ?: ""
        }
    }


    /**
     * 横滚
     */
    @Keep
    data class HorizontalScrollCard(
        @SerializedName("title") var title: String?,
        @SerializedName("more") var more: More?,
        @SerializedName("take_turns") var take_turns: TakeTurns?,
        @SerializedName("items") var items: List<HorizontalScrollCardItem>?,
    ) : BaseHomeRecommendCard() {

        /**
         * title, more, take_turns and items are vars and can be replaced after parsing. This
         * getter reads take_turns on each access, so it always follows the current value, under
         * the same rule as HorizontalScrollBigCard.
         */
        val isSupportReplace: Boolean
            get() {
                take_turns ?: return false
                // The !! is needed for the same reason as in HorizontalScrollBigCard: take_turns
                // is a mutable property that cannot be smart-cast.
                return !TextUtils.isEmpty(take_turns!!.next_request_param)
            }

        /**
         * The keys match HorizontalScrollBigCardItem, so the same JSON item shape parses into
         * either type. The two stay separate classes, so data-class equality never treats an item
         * of one as equal to an item of the other.
         */
        @Keep
        data class HorizontalScrollCardItem(
            @SerializedName("image_url") private val _image_url: String?,
            @SerializedName("action_url") private val _action_url: String?,
            @SerializedName("title") private val _title: String?,
            @SerializedName("sub_title") private val _sub_title: String?,
            @SerializedName("bottom_background_color") val bottom_background_color: String?,
            @SerializedName("superscript_image") val superscript_image: String?,
            @SerializedName("subscript") val subscript: Subscript?,
            @SerializedName("track_data") private val _track_data: String?,
        ) {
            val imageUrl: String
                get() = _image_url ?: ""
            val actionUrl: String
                get() = _action_url ?: ""
            val title: String
                get() = _title ?: ""
            val subTitle: String
                get() = _sub_title ?: ""
            val trackData: String
                get() = _track_data ?: ""
        }
    }


    /**
     * 左图右文
     */
    @Keep
    data class LeftImageRightTextCard(
        @SerializedName("title") var title: String?,
        @SerializedName("more") var more: More?,
        @SerializedName("take_turns") var take_turns: TakeTurns?,
        @SerializedName("items") var items: List<LeftImageRightTextCardItem>?,
    ) : BaseHomeRecommendCard() {

        /**
         * Uses the same take_turns rule as the other cards: false when take_turns is absent or its
         * next_request_param is null or empty.
         */
        val isSupportReplace: Boolean
            get() {
                take_turns ?: return false
                return !TextUtils.isEmpty(take_turns!!.next_request_param)
            }

        /**
         * This is the only item type in the file with a description field. It also lacks
         * bottom_background_color, which the horizontal-scroll items have.
         */
        @Keep
        data class LeftImageRightTextCardItem(
            @SerializedName("image_url") private val _image_url: String?,
            @SerializedName("action_url") private val _action_url: String?,
            @SerializedName("title") private val _title: String?,
            @SerializedName("sub_title") private val _sub_title: String?,
            @SerializedName("description") private val _description: String?,
            @SerializedName("superscript_image") val superscript_image: String?,
            @SerializedName("subscript") val subscript: Subscript?,
            @SerializedName("track_data") private val _track_data: String?,
        ) {
            val imageUrl: String
                get() = _image_url ?: ""
            val actionUrl: String
                get() = _action_url ?: ""
            val title: String
                get() = _title ?: ""
            val subTitle: String
                get() = _sub_title ?: ""
            /**
             * Returns "" when the description key is absent or null, like the other string
             * getters.
             */
            val description: String
                get() = _description ?: ""
            val trackData: String
                get() = _track_data ?: ""
        }
    }


    /**
     * 左文右图
     */
    @Keep
    data class LeftTextRightImageCard(
        @SerializedName("title") var title: String?,
        @SerializedName("more") var more: More?,
        @SerializedName("take_turns") var take_turns: TakeTurns?,
        @SerializedName("items") var items: List<LeftTextRightImageCardItem>?,
    ) : BaseHomeRecommendCard() {

        /**
         * Uses the shared replace rule, which reads take_turns afresh on every access.
         */
        val isSupportReplace: Boolean
            get() {
                take_turns ?: return false
                return !TextUtils.isEmpty(take_turns!!.next_request_param)
            }

        /**
         * This item type has no description or bottom_background_color. Its JSON keys are the same
         * as those of OneBigCardItem, OneBigThreeSmallCardItem and TwoBigCardItem.
         */
        @Keep
        data class LeftTextRightImageCardItem(
            @SerializedName("image_url") private val _image_url: String?,
            @SerializedName("action_url") private val _action_url: String?,
            @SerializedName("title") private val _title: String?,
            @SerializedName("sub_title") private val _sub_title: String?,
            @SerializedName("superscript_image") val superscript_image: String?,
            @SerializedName("subscript") val subscript: Subscript?,
            @SerializedName("track_data") private val _track_data: String?,
        ) {
            val imageUrl: String
                get() = _image_url ?: ""
            val actionUrl: String
                get() = _action_url ?: ""
            val title: String
                get() = _title ?: ""
            val subTitle: String
                get() = _sub_title ?: ""
            val trackData: String
                get() = _track_data ?: ""
        }
    }


    /**
     * 一大图
     */
    @Keep
    data class OneBigCard(
        @SerializedName("title") var title: String?,
        @SerializedName("more") var more: More?,
        @SerializedName("take_turns") var take_turns: TakeTurns?,
        @SerializedName("items") var items: List<OneBigCardItem>?,
    ) : BaseHomeRecommendCard() {

        /**
         * Uses the shared replace rule: a card whose take_turns lacks next_request_param reports
         * false.
         */
        val isSupportReplace: Boolean
            get() {
                take_turns ?: return false
                return !TextUtils.isEmpty(take_turns!!.next_request_param)
            }

        /**
         * Missing string values read as "". superscript_image and subscript stay nullable, so
         * callers must handle null for those two.
         */
        @Keep
        data class OneBigCardItem(
            @SerializedName("image_url") private val _image_url: String?,
            @SerializedName("action_url") private val _action_url: String?,
            @SerializedName("title") private val _title: String?,
            @SerializedName("sub_title") private val _sub_title: String?,
            @SerializedName("superscript_image") val superscript_image: String?,
            @SerializedName("subscript") val subscript: Subscript?,
            @SerializedName("track_data") private val _track_data: String?,
        ) {
            val imageUrl: String
                get() = _image_url ?: ""
            val actionUrl: String
                get() = _action_url ?: ""
            val title: String
                get() = _title ?: ""
            val subTitle: String
                get() = _sub_title ?: ""
            val trackData: String
                get() = _track_data ?: ""
        }
    }


    /**
     * 一大图三小图
     */
    @Keep
    data class OneBigThreeSmallCard(
        @SerializedName("title") var title: String?,
        @SerializedName("more") var more: More?,
        @SerializedName("take_turns") var take_turns: TakeTurns?,
        @SerializedName("items") var items: List<OneBigThreeSmallCardItem>?,
    ) : BaseHomeRecommendCard() {

        /**
         * Uses the shared replace rule. Nothing in this class limits or checks how many items the
         * list holds.
         */
        val isSupportReplace: Boolean
            get() {
                take_turns ?: return false
                return !TextUtils.isEmpty(take_turns!!.next_request_param)
            }

        /**
         * Has the same shape as OneBigCardItem and is parsed from the same set of keys.
         */
        @Keep
        data class OneBigThreeSmallCardItem(
            @SerializedName("image_url") private val _image_url: String?,
            @SerializedName("action_url") private val _action_url: String?,
            @SerializedName("title") private val _title: String?,
            @SerializedName("sub_title") private val _sub_title: String?,
            @SerializedName("superscript_image") val superscript_image: String?,
            @SerializedName("subscript") val subscript: Subscript?,
            @SerializedName("track_data") private val _track_data: String?,
        ) {
            val imageUrl: String
                get() = _image_url ?: ""
            val actionUrl: String
                get() = _action_url ?: ""
            val title: String
                get() = _title ?: ""
            val subTitle: String
                get() = _sub_title ?: ""
            val trackData: String
                get() = _track_data ?: ""
        }
    }


    /**
     * 单卡
     */
    @Keep
    data class OneCard(
        @SerializedName("take_turns") var take_turns: TakeTurns?,
        @SerializedName("items") var items: List<OneCardItem>?,
    ) : BaseHomeRecommendCard() {

        /**
         * This card has no title or more fields, only take_turns and items, so code that reads
         * titles across card types must treat it separately.
         */
        val isSupportReplace: Boolean
            get() {
                take_turns ?: return false
                return !TextUtils.isEmpty(take_turns!!.next_request_param)
            }

        /**
         * This item type lacks sub_title but carries old_track_data, which is kept as a public
         * nullable value.
         */
        @Keep
        data class OneCardItem(
            @SerializedName("image_url") private val _image_url: String?,
            @SerializedName("action_url") private val _action_url: String?,
            @SerializedName("title") private val _title: String?,
            @SerializedName("superscript_image") val superscript_image: String?,
            @SerializedName("subscript") val subscript: Subscript?,
            @SerializedName("track_data") private val _track_data: String?,
            @SerializedName("old_track_data") val old_track_data: OldTrackData?,
        ) {
            val imageUrl: String
                get() = _image_url ?: ""
            val actionUrl: String
                get() = _action_url ?: ""
            val title: String
                get() = _title ?: ""
            val trackData: String
                get() = _track_data ?: ""
        }
    }


    /**
     * 三卡
     */
    @Keep
    data class ThreeCard(
        @SerializedName("title") var title: String?,
        @SerializedName("more") var more: More?,
        @SerializedName("take_turns") var take_turns: TakeTurns?,
        @SerializedName("items") var items: List<ThreeCardItem>?,
    ) : BaseHomeRecommendCard() {

        /**
         * Uses the shared replace rule: false for null take_turns, or for a null or empty
         * next_request_param.
         */
        val isSupportReplace: Boolean
            get() {
                take_turns ?: return false
                return !TextUtils.isEmpty(take_turns!!.next_request_param)
            }

        /**
         * Besides the common fields, this item type carries old_track_data, which is exposed as-is
         * and may be null.
         */
        @Keep
        data class ThreeCardItem(
            @SerializedName("image_url") private val _image_url: String?,
            @SerializedName("action_url") private val _action_url: String?,
            @SerializedName("title") private val _title: String?,
            @SerializedName("sub_title") private val _sub_title: String?,
            @SerializedName("superscript_image") val superscript_image: String?,
            @SerializedName("subscript") val subscript: Subscript?,
            @SerializedName("track_data") private val _track_data: String?,
            @SerializedName("old_track_data") val old_track_data: OldTrackData?,
        ) {
            val imageUrl: String
                get() = _image_url ?: ""
            val actionUrl: String
                get() = _action_url ?: ""
            val title: String
                get() = _title ?: ""
            val subTitle: String
                get() = _sub_title ?: ""
            val trackData: String
                get() = _track_data ?: ""
        }
    }


/**
 * 两大图
 */
@Keep
data class TwoBigCard(
    @SerializedName("title") var title: String?,
    @SerializedName("more") var more: More?,
    @SerializedName("take_turns") var take_turns: TakeTurns?,
    @SerializedName("items") var items: List<TwoBigCardItem>?,
) : BaseHomeRecommendCard() {

    /**
     * Although TwoBigCard is written at the outer indentation, it sits inside
     * BaseHomeRecommendCard's braces, so it is a nested subclass referred to as
     * BaseHomeRecommendCard.TwoBigCard. Its isSupportReplace follows the same take_turns rule as
     * the other cards.
     */
    val isSupportReplace: Boolean
        get() {
            take_turns ?: return false
            return !TextUtils.isEmpty(take_turns!!.next_request_param)
        }

    /**
     * Missing string values read as "". This item type has no old_track_data, unlike TwoCardItem.
     */
    @Keep
    data class TwoBigCardItem(
        @SerializedName("image_url") private val _image_url: String?,
        @SerializedName("action_url") private val _action_url: String?,
        @SerializedName("title") private val _title: String?,
        @SerializedName("sub_title") private val _sub_title: String?,
        @SerializedName("superscript_image") val superscript_image: String?,
        @SerializedName("subscript") val subscript: Subscript?,
        @SerializedName("track_data") private val _track_data: String?,
    ) {
        val imageUrl: String
            get() = _image_url ?: ""
        val actionUrl: String
            get() = _action_url ?: ""
        val title: String
            get() = _title ?: ""
        val subTitle: String
            get() = _sub_title ?: ""
        val trackData: String
            get() = _track_data ?: ""
    }
}


/**
 * 两卡
 */
@Keep
data class TwoCard(
    @SerializedName("title") var title: String?,
    @SerializedName("more") var more: More?,
    @SerializedName("take_turns") var take_turns: TakeTurns?,
    @SerializedName("items") var items: List<TwoCardItem>?,
) : BaseHomeRecommendCard() {

            /**
             * Like TwoBigCard, TwoCard is nested in BaseHomeRecommendCard despite its indentation,
             * and it applies the same replace rule to take_turns.
             */
            val isSupportReplace: Boolean
                get() {
                    take_turns ?: return false
                    return !TextUtils.isEmpty(take_turns!!.next_request_param)
                }

    /**
     * Parses the same keys as TwoBigCardItem plus old_track_data, which is left nullable.
     */
    @Keep
    data class TwoCardItem(
        @SerializedName("image_url") private val _image_url: String?,
        @SerializedName("action_url") private val _action_url: String?,
        @SerializedName("title") private val _title: String?,
        @SerializedName("sub_title") private val _sub_title: String?,
        @SerializedName("superscript_image") val superscript_image: String?,
        @SerializedName("subscript") val subscript: Subscript?,
        @SerializedName("track_data") private val _track_data: String?,
        @SerializedName("old_track_data") val old_track_data: OldTrackData?,
    ) {
        /**
         * Each getter converts a null or missing JSON value to "" on every read, without caching.
         */
        val imageUrl: String
            get() = _image_url ?: ""
        val actionUrl: String
            get() = _action_url ?: ""
        val title: String
            get() = _title ?: ""
        val subTitle: String
            get() = _sub_title ?: ""
        val trackData: String
            get() = _track_data ?: ""
    }
}
}
