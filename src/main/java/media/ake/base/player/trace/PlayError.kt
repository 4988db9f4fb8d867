/*
 * Error payload for a play error event, giving an error type label and a message.
 */
package media.ake.base.player.trace

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * Title: 播放报错
 */
@Keep
data class PlayError(
    @SerializedName("error_type")
    val errorType: String? = "",

    @SerializedName("message")
    val message: String? = ""
) {
    companion object {
        /**
         * The message passes through as given and may be null.
         */
        fun create(errorType: String, message: String?): PlayError {
            return PlayError(errorType, message)
        }
    }
}
