/*
 * Gson model of a danmu text style, holding only a color string.
 */
package media.ake.base.player.danmu

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DanMuTextStyle(
    @SerializedName("color")
    val color: String?
)
