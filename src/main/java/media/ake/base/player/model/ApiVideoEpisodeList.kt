/*
 * Maps a JSON response envelope onto ApiResult's fields and reads the data array into episodes
 * typed List<Any>, so Gson leaves each entry in its generic parsed form.
 */
package media.ake.base.player.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class ApiVideoEpisodeList(
        @SerializedName("error_code")
        override val errorCode: Int = 0,
        @SerializedName("message")
        override val message: String?,
        @SerializedName("status")
        override val status: String?,
        @SerializedName("timestamp")
        override val timestamp: Int = 0,
        @SerializedName("data")
        val episodes: List<Any>
) : ApiResult()
