/*
 * Gson-mapped reply to liking a comment, carrying the shared ApiResult status fields plus mutable
 * like data.
 */
package media.ake.showfun.comment.model

import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

class CommentLikeResult(

    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("error_code")
    override val errorCode: Int,
    @SerializedName("message")
    override val message: String?,
    @SerializedName("status")
    override val status: String?
) : ApiResult() {
    /**
     * Read from the JSON key likeCount, because no SerializedName is set.
     */
    var likeCount: Int = 0

    var liked :Int? = null
}
