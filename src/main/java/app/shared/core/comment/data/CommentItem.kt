package app.shared.core.comment.data

import com.google.gson.annotations.SerializedName

/**
 * One comment of a video: its author (name, head image), text, time, and likes (whether the
 * signed-in user likes it).
 */
class CommentItem(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String?,
    @SerializedName("head_url")
    val headUrl: String?,
    @SerializedName("content")
    val content: String?,
    @SerializedName("time")
    val time: String?,
    @SerializedName("like_count")
    var likeCount: Int,
    @SerializedName("is_liked")
    var isLiked: Boolean
) {
    fun like() {
        if (!isLiked) {
            isLiked = true
            likeCount++
        }
    }

    fun unlike() {
        if (isLiked) {
            isLiked = false
            likeCount--
        }
    }
}
