/*
 * Maps a JSON response that carries only the envelope fields error_code, message, status and
 * timestamp onto ApiResult; no data payload is read.
 */
package media.ake.base.player.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class ApiPostResult(
        @SerializedName("error_code")
        override val errorCode: Int = 0,
        @SerializedName("message")
        override val message: String?,
        @SerializedName("status")
        override val status: String?,
        @SerializedName("timestamp")
        override val timestamp: Int = 0
) : ApiResult()
