/*
 * Gson model of one danmu entry with its id, play time, uid and styled text pieces; isAdded has no
 * serialized name.
 */
package media.ake.base.player.danmu

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DanMuItem(
    @SerializedName("id")
    val id: Long? = -1,
    @SerializedName("playtime")
    val playTime: Long? = -1,
    @SerializedName("uid")
    val uid: Int?,
    @SerializedName("content")
    val content: List<DanMuTextItem>?,
    var isAdded: Boolean = false
)
