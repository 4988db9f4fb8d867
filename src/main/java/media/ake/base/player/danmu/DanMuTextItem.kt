/*
 * Gson model of one piece of danmu text and its optional style.
 */
package media.ake.base.player.danmu

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DanMuTextItem(
    @SerializedName("text")
    val text: String?,
    @SerializedName("style")
    val style: DanMuTextStyle?
)
