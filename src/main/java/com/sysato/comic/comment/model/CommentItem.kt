/*
 * Holds one comment as parsed by Gson from the JSON keys named in SerializedName, together with
 * its list of ReplyItem replies. Every field is nullable because a missing key leaves it null, and
 * the getters and is-methods below turn those nulls into plain defaults for callers. @Keep retains
 * the class and its field names under code shrinking, which Gson's reflection relies on. Only
 * isLike and _likeCount are var, so like state can change after parsing while the other fields
 * stay fixed.
 */
package com.sysato.comic.comment.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 留言项
 */
@Keep
data class CommentItem(
    /**
     * 留言回复数量
     */
    @SerializedName("comment_count")
    private val _commentCount: Int?,

    /**
     * 留言内容
     */
    @SerializedName("content")
    val content: String?,

    /**
     * 留言创建时间
     */
    @SerializedName("created_at")
    private val _createdAt: Long?,

    /**
     * 留言 ID
     */
    @SerializedName("id")
    private val _id: String?,

    /**
     * 图片地址
     */
    @SerializedName("image_url")
    val imageUrl: String?,

    /**
     * 封面帧地址
     */
    @SerializedName("cover_frame_url")
    val coverFrameUrl: String?,

    /**
     * 是否为 AV VIP（0 false, 1 true）
     */
    @SerializedName("is_av_vip")
    val isAvVip: Int?,

    /**
     * 是否点赞（0 false, 1 true）
     */
    @SerializedName("is_like")
    var isLike: Int?,

    /**
     * 是否为 VIP（0 false, 1 true）
     */
    @SerializedName("is_vip")
    val isVip: Int?,

    /**
     * 账户等级
     */
    @SerializedName("level")
    val level: Int?,

    /**
     * 留言喜欢个数
     */
    @SerializedName("like_count")
    var _likeCount: Int?,

    /**
     * 账户勋章
     */
    @SerializedName("medals")
    val medals: List<String>?,

    /**
     * 昵称
     */
    @SerializedName("nickname")
    val nickname: String?,

    /**
     * 标签图片地址
     */
    @SerializedName("label_image")
    val labelImage: String?,

    /**
     * 章节名称
     */
    @SerializedName("episode_name")
    val episodeName: String?,

    /**
     * 标签角色（1 官方）
     */
    @SerializedName("role")
    val role: Int?,

    /**
     * 标签类型
     * [ITEM_TYPE_NORMAL]: 普通留言
     * [ITEM_TYPE_REWARD]: 打赏 Item
     * [ITEM_TYPE_ACTOR]: 演员留言消息
     */
    @SerializedName("type")
    val type: Int?,

    /**
     * 用户 ID
     */
    @SerializedName("user_id")
    val userId: Int?,

    /**
     * 留言回复数据
     */
    @SerializedName("reply_data")
    val replyData: List<ReplyItem>?
) {

    /**
     * Returns the id, or an empty string when the JSON had none, so a missing id and an empty one
     * look the same to callers.
     */
    val id: String
        get() = _id.orEmpty()

    /**
     * A missing comment_count reads as 0; the value comes from the JSON and not from replyData's
     * size, so the two can differ.
     */
    val commentCount: Int
        get() = _commentCount ?: 0

    /**
     * Reads the mutable _likeCount on every access, so later changes to it show up here; null
     * reads as 0.
     */
    val likeCount: Int
        get() = _likeCount ?: 0

    /**
     * A missing created_at reads as 0L; no unit conversion happens here.
     */
    val createdAt: Long
        get() = _createdAt ?: 0L

    /**
     * Only exactly 1 counts as liked; 0, null or any other number such as 2 gives false.
     */
    fun isLiked(): Boolean = isLike == 1

    /**
     * Same rule as isLiked: true only when is_av_vip is exactly 1.
     */
    fun isAvVipTrue(): Boolean = isAvVip == 1

    /**
     * True only when is_vip is exactly 1, so null is false.
     */
    fun isVipTrue(): Boolean = isVip == 1

    /**
     * Values documented for the type and role fields; nothing here checks parsed data against
     * them.
     */
    companion object {
        /**
         * 普通留言
         */
        const val ITEM_TYPE_NORMAL = 0

        /**
         * 打赏 Item
         */
        const val ITEM_TYPE_REWARD = 1

        /**
         * 演员留言消息
         */
        const val ITEM_TYPE_ACTOR = 2

        /**
         * 官方留言消息
         */
        const val ITEM_TYPE_ADMINISTRATION = 2

        /**
         * 作者留言消息
         */
        const val ITEM_TYPE_AUTHOR = 3

        /**
         * 标签角色（1 官方）
         */
        const val ITEM_ROLE_OFFICIAL = 1
    }

}
