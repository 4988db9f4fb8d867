package media.ake.showfun.comment.model

import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

data class CommentSendResult(

	@SerializedName("timestamp")
	val timestamp: Int,
	@SerializedName("error_code")
	val errorCode: Int,
	@SerializedName("message")
	val message: String?,
	@SerializedName("status")
	private val status: String?
) : ApiResult() {
	/**
	 * This result has no data payload; callers read the outcome through this status override.
	 */
	override fun getStatus(): String? {
		return status
	}
}
