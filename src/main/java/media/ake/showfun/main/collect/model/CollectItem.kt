package media.ake.showfun.main.collect.model

import com.google.gson.annotations.SerializedName
import media.ake.showfun.model.VideoEpisode
import media.ake.showfun.model.VideoInfo

/**
 * A video the user collected, as the server lists it: the video and its update tag ("updated"),
 * with the episode last watched here ([history], from the watch history) and its text.
 */
class CollectItem {
    @SerializedName("video")
    var media: VideoInfo? = null

    @SerializedName("tag")
    var tag: Tag? = null

    @Transient
    var history: VideoEpisode? = null

    @Transient
    var historyText: String? = null

    /** The user watched the video since it was updated: its tag no longer shows. */
    @Transient
    var shouldTagHidden: Boolean = false

    val videoInfo: VideoInfo?
        get() = media

    val historyEpisode: VideoEpisode?
        get() = history

    val videoName: String?
        get() = media?.title

    class Tag {
        @SerializedName("is_updated")
        var isUpdated: Boolean = false

        @SerializedName("text")
        var text: String? = null
    }
}
