/*
 * Holds one reply under a CommentItem, filled by Gson from the SerializedName keys; every field is
 * nullable because a missing key leaves it null.
 */
package com.sysato.comic.comment.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 留言评论项
 */
@Keep
data class ReplyItem(
    /**
     * 被回复留言昵称
     */
    @SerializedName("be_reply_nickname")
    val beReplyNickname: String?,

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
     * 留言用户昵称
     */
    @SerializedName("nickname")
    val nickname: String?,

    /**
     * 用户 ID
     */
    @SerializedName("user_id")
    val userId: Int?
) {

    /**
     * A missing created_at reads as 0L, matching CommentItem.createdAt.
     */
    val createdAt: Long
        get() = _createdAt ?: 0L

}
