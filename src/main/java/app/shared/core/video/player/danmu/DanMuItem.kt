package app.shared.core.video.player.danmu

import com.google.gson.annotations.SerializedName

/**
 * One danmu: where in the episode it plays (ms), who sent it, and its text segments.
 */
data class DanMuItem(
    @SerializedName("playtime")
    val playTime: Long?,
    @SerializedName("uid")
    val uid: Long?,
    @SerializedName("content")
    val content: List<DanMuContent>?
)
