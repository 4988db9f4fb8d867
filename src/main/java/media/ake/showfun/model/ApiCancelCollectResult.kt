/*
 * Maps the server's reply to cancelling a collect onto ApiResult, turning a missing status or
 * message into an empty string.
 */
package media.ake.showfun.model

import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

data class ApiCancelCollectResult(
        @SerializedName("error_code") override val errorCode: Int = 0,
        @SerializedName("message") private val _message: String? = null,
        @SerializedName("status") private val _status: String? = null,
        @SerializedName("timestamp") override val timestamp: Int = 0,
        @SerializedName("data") val data : String
) : ApiResult() {

    /**
     * Set it before reading extra, or Kotlin throws; declared outside the constructor, it is left
     * out of equals, hashCode, copy and toString.
     */
    lateinit var itemId: String

    /** The video the result is about, as the lists that ask name it. */
    var extra: String
        get() = itemId
        set(value) {
            itemId = value
        }

    override val status: String get() = _status ?: ""

    override val message: String get() = _message ?: ""

    fun isCancelRejected(): Boolean {
        return errorCode == CANCEL_REJECTED
    }

    companion object {
        const val CANCEL_REJECTED = -1104
    }
}
