/*
 * Gson-parsed entry pairing an id and key with a Long time, where any field may be null.
 */
package media.ake.showfun.main.dialog

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ShowTime(
    @SerializedName("id")
    val id:Int?,
    @SerializedName("key")
    val key:String?,
    @SerializedName("time")
    val time:Long?
)
