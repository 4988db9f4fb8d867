/*
 * Holds one evaluation entry as Gson parses it from the JSON keys named in @SerializedName,
 * keeping nullable raw fields behind non-null getters that supply defaults. Missing ids become -1,
 * missing counts and timestamps become 0, and the score becomes a 0..1 fraction. Integer flags
 * count as set only when they equal exactly 1.
 */
package com.sysato.comic.evaluation.list.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class EvaluationListItem(
    @SerializedName("id") val _id: Int?,

    @SerializedName("score") val _score: Int?,

    @SerializedName("content") val content: String?,

    @SerializedName("like_count") var _likeCount: Int?,

    @SerializedName("is_like") var isLike: Int?,

    @SerializedName("user_id") val _user_id: Int?,

    @SerializedName("nickname") val nickname: String?,

    @SerializedName("image_url") val imageUrl: String?,

    @SerializedName("cover_frame_url") val coverFrameUrl: String?,

    @SerializedName("medals") val medals: List<String>?,

    @SerializedName("level") val level: Int?,

    @SerializedName("role") val role: Int?,

    @SerializedName("is_vip") val isVip: Int?,

    @SerializedName("is_av_vip") val isAvVip: Int?,

    @SerializedName("created_at") val _created_at: Long?
) {

    val createdAt: Long
        get() = _created_at ?: 0L

    val id: Int
        get() = _id ?: -1

    val likeCount: Int
        get() = _likeCount ?: 0

    val userId: Int
        get() = _user_id ?: -1

    // Score is 0..100; anything outside that range counts as 0
    val percent : Float
        get() =  if (_score != null && _score in 0..100) {
                // For example, a score of 85 gives 0.85f.
                _score * 0.01f
            } else {
                0f
            }

    /**
     * A null value or any value other than 1 reads as not liked.
     */
    fun isLiked(): Boolean = isLike == 1

    fun isVipFlag(): Boolean = isVip == 1

    fun isAvVipFlag():Boolean = isAvVip == 1




    companion object {
        const val ITEM_ROLE_OFFICIAL = 1
        const val ITEM_TYPE_ADMINISTRATION = 2
        const val ITEM_TYPE_AUTHOR = 3
    }
}
