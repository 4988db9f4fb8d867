package app.shared.core.video.player.danmu

import com.google.gson.annotations.SerializedName

/**
 * A text segment of a danmu with its style's name; a user's own danmu has none.
 */
data class DanMuContent(
    @SerializedName("text")
    val text: String?,
    @SerializedName("style")
    val style: String?
)
