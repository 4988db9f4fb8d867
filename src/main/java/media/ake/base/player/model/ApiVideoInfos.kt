package media.ake.base.player.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class ApiVideoInfos(@SerializedName("error_code") private val errorCode: Int = 0,
                         @SerializedName("message") private val message: String?,
                         @SerializedName("status") private val status: String?,
                         @SerializedName("timestamp") private val timestamp: Int = 0,
                         @SerializedName("data") val videos: List<VideoInfo>) : ApiResult() {
    override fun getErrorCode(): Int {
        return errorCode
    }

    override fun getMessage(): String? {
        return message
    }

    override fun getStatus(): String? {
        return status
    }

    override fun getTimestamp(): Int {
        return timestamp
    }

}
