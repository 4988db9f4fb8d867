package media.ake.showfun.comment.model

import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult
import media.ake.showfun.comment.data.CommentData

data class CommentResult(

    @SerializedName("timestamp")
    val timestamp: Int,
    @SerializedName("error_code")
    val errorCode: Int,
    @SerializedName("message")
    val message: String?,
    @SerializedName("status")
    private val status: String?,
    @SerializedName("data")
    val comment: CommentData?
) : ApiResult() {
    /**
     * status stays private and is exposed only through this ApiResult override.
     */
    override fun getStatus(): String? {
        return status
    }
}
