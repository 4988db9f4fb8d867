/*
 * Sealed set of forum feed card models that Gson fills from JSON. Nullable wire fields, which
 * carry a leading underscore, are read through non-null getters that supply defaults. The report
 * and GIF flags are local UI state that is set after parsing. ForumOrderCard has no serialized
 * names and is built in code.
 */
package com.sysato.comic.community.recommend.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
sealed class BaseForumCard {

    @Keep
    data class ForumVideoItemCard(
        @SerializedName("id") val _id: Int?,
        @SerializedName("image_url") val imageUrl: String?,
        @SerializedName("image_aspect_radio") val imageAspectRadio: String?,
        @SerializedName("cover_image_url") val coverImageUrl: String?,
        @SerializedName("cartoon_name") val cartoonName: String?,
        @SerializedName("episode_name") val episodeName: String?,
        @SerializedName("likeN") val _likeN: Int?,
        @SerializedName("action_url") val actionUrl: String?
    ) : BaseForumCard() {
        /**
         * Flags declared in the class body are outside equals, hashCode and copy, so a copy()
         * starts with them false.
         */
        var isPlayGif: Boolean = false

        var isReportStatus: Boolean = false

        /**
         * A missing id reads as -1, and so does userId in the post card.
         */
        val id: Int
            get() = _id ?: -1

        /**
         * True only for the exact string "4:3"; null or any other ratio counts as a large card.
         */
        val isSmallCard: Boolean
            get() = imageAspectRadio == "4:3"

        /**
         * A missing like count reads as 0.
         */
        val likeN: Int
            get() = _likeN ?: 0
    }

    @Keep
    data class ForumPostItemCard(
        @SerializedName("id") val _id: Int?,
        @SerializedName("nickname") val nickname: String?,
        @SerializedName("user_id") val user_id: Int?,
        @SerializedName("image_url") val imageUrl: String?,
        @SerializedName("head_image_url") val headImageUrl: String?,
        @SerializedName("title") val title: String?,
        @SerializedName("likeN") val _likeN: Int?,
        @SerializedName("action_url") val actionUrl: String?
    ) : BaseForumCard() {
        var isReportStatus: Boolean = false

        val id: Int
            get() = _id ?: -1

        val userId: Int
            get() = user_id ?: -1

        val likeN: Int
            get() = _likeN ?: 0
    }

    @Keep
    data class ForumCircleCard(
        @SerializedName("more_link") val more_link: String?,
        @SerializedName("circle") val circle: ArrayList<ForumCircleItem>?
    ) : BaseForumCard()

    /**
     * ForumCardDeserializer never produces this card.
     */
    @Keep
    data class ForumOrderCard(val order: String) : BaseForumCard()
}
