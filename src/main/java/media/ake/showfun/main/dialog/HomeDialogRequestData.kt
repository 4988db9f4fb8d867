/*
 * Holds two nullable lists that Gson fills from the serialized keys, and either may be null.
 */
package media.ake.showfun.main.dialog

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class HomeDialogRequestData(
    @SerializedName("request_expired_time_message_ids")
    val request_expired_time_message_ids:List<Int>?,
    @SerializedName("show_time")
    val show_time:List<ShowTime>?
)
