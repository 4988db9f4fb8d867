/*
 * Maps a JSON response envelope onto ApiResult's error code, message, status and timestamp, and
 * parses the data array into the videos list of VideoInfo entries.
 */
package media.ake.base.player.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class ApiVideoInfos(@SerializedName("error_code") override val errorCode: Int = 0,
                         @SerializedName("message") override val message: String?,
                         @SerializedName("status") override val status: String?,
                         @SerializedName("timestamp") override val timestamp: Int = 0,
                         @SerializedName("data") val videos: List<VideoInfo>) : ApiResult()
