/*
 * Holds one forum post as Gson parses it from JSON, with the companion object supplying the
 * integer codes that status, lottery_status and follow_user carry. Every property except is_vip is
 * nullable, so code reading a post must handle missing values; coverFrameUrl and shareUrl are the
 * only properties whose names differ from their JSON keys.
 */
package com.sysato.comic.community.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ForumPost(
        @SerializedName("id") val id: Int?,
        @SerializedName("nickname") val nickname: String?,
        @SerializedName("level_n") val level_n: Int?,
        @SerializedName("role") val role: Int?,
        @SerializedName("title") val title: String?,
        @SerializedName("created_at") val created_at: Long?,
        @SerializedName("bottom_str") val bottom_str: String?,
        @SerializedName("likeN") val likeN: Int?,
        @SerializedName("liked") val liked: Boolean?,
        @SerializedName("commentN") val commentN: Int?,
        @SerializedName("icon") val icon: String?,
        @SerializedName("image") val image: String?,
        @SerializedName("cover_frame_url") val coverFrameUrl: String?,
        @SerializedName("is_vip") val is_vip: Boolean,
        @SerializedName("intro") val intro: String?,
        @SerializedName("click_url") val click_url: String?,
        @SerializedName("images") val images: ArrayList<ForumPostImage>?,
        @SerializedName("specials") val specials: ArrayList<ForumPostSpecial>?,
        @SerializedName("follow_user") val follow_user: Int?,
        @SerializedName("user_id") val user_id: Int?,
        @SerializedName("vip") val vip: ArrayList<Int>?,
        @SerializedName("lottery_status") val lottery_status: Int?,
        @SerializedName("status") val status: Int?,
        @SerializedName("medals") val medals: List<String>?,
        @SerializedName("share_url") val shareUrl: String?
) {
    /**
     * Codes grouped by the Chinese comments: post status (normal, under review, violation),
     * lottery state (none, not yet drawn, drawn) and follow relation (not followed, followed,
     * yourself).
     */
    companion object {

        // 帖子状态
        /** 正常 */
        const val POST_STATUS_NORMAL = 0

        /** 审核 */
        const val POST_STATUS_EXAMINE = 1

        /** 违规 */
        const val POST_STATUS_VIOLATION = -1

        // 抽奖状态
        /** 没有抽奖 */
        const val LOTTERY_STATUS_NONE = 0

        /** 未开奖 */
        const val LOTTERY_STATUS_WAIT = 1

        /** 已开奖 */
        const val LOTTERY_STATUS_DONE = 2

        // 关注用户
        /** 未关注 */
        const val FOLLOW_USER_UNFOLLOW = 0

        /** 已关注 */
        const val FOLLOW_USER_FOLLOWED = 1

        /** 自己 */
        const val FOLLOW_USER_IS_ME = -1

        const val VIP_TYPE_READ = 1
        const val VIP_TYPE_VIDEO = 2
    }
}
