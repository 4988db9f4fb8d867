package media.ake.showfun.comment.data

import app.shared.core.comment.data.CommentItem
import com.google.gson.annotations.SerializedName

/**
 * A page of a video's comments: the comments, how many the video has, and where the next page
 * starts.
 */
data class CommentData(
    @SerializedName("cursor")
    val cursor: String?,
    @SerializedName("total")
    val total: Int,
    @SerializedName("comments")
    val comments: List<CommentItem>?
)
