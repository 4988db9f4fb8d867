/*
 * Gson-mapped reply for a page of comments: the shared ApiResult status fields plus a body that is
 * read from the JSON key data into comment.
 */
package media.ake.showfun.comment.model

import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult
import media.ake.showfun.comment.data.CommentData

/**
 * comment is nullable, so callers must handle a reply that has no data object.
 */
data class CommentResult(

    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("error_code")
    override val errorCode: Int,
    @SerializedName("message")
    override val message: String?,
    @SerializedName("status")
    override val status: String?,
    @SerializedName("data")
    val comment: CommentData?
) : ApiResult()
