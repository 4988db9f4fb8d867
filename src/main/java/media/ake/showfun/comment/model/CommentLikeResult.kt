package media.ake.showfun.comment.model

import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

class CommentLikeResult(

    @SerializedName("timestamp")
    private val timestamp: Int,
    @SerializedName("error_code")
    private val errorCode: Int,
    @SerializedName("message")
    val message: String?,
    @SerializedName("status")
    private val status: String?
) : ApiResult() {
    var likeCount: Int = 0

    var liked :Int? = null

    override fun getStatus(): String? {
        return status
    }
}
