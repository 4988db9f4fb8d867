/*
 * Maps a post reply that carries only error code, message, status and timestamp onto ApiResult; a
 * null message or status reads as an empty string.
 */
package media.ake.showfun.model

import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

data class ApiPostResult(
        @SerializedName("error_code") override val errorCode: Int = 0,
        @SerializedName("message") private val _message: String? = null,
        @SerializedName("status") private val _status: String? = null,
        @SerializedName("timestamp") override val timestamp: Int = 0
) : ApiResult() {

    override val status: String get() = _status ?: ""

    override val message: String get() = _message ?: ""

}
