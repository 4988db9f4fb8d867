/*
 * Gson-mapped video record whose @SerializedName keys tie snake_case JSON fields to properties,
 * with isCollect and isComplete derived on top. Every constructor parameter has a default, so a
 * bare VideoInfo() is possible. episodeStatus has no @SerializedName, so Gson matches it under its
 * own property name.
 */
package media.ake.base.player.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * Title: 视频信息
 */
@Keep
class VideoInfo(
    @SerializedName("video_id")
    var videoId: String = "",

    @SerializedName("video_title")
    var videoTitle: String? = null,

    @SerializedName("collected")
    var collected: Int = 0,

    @SerializedName("image_url")
    var imageUrl: String? = null,

    @SerializedName("author")
    var author: String? = null,

    @SerializedName("update_desc")
    var update_desc: String? = null,

    @SerializedName("episode_count")
    var episodeCount: Int = 0,

    @SerializedName("description")
    var description: String? = null,

    @SerializedName("tag_str")
    var tagStr: String? = null,

    @SerializedName("like_count")
    var likeCount: Long = 0,

    @SerializedName("collect_count")
    var collectCount: Long = 0,

    @SerializedName("relate")
    var relateCover: String? = null,

    var episodeStatus: Int = 0,
) {
    // 是否收藏
    val isCollect: Boolean
        get() = collected == 1

    // 是否完结
    val isComplete: Boolean
        get() = false

    /**
     * Lists every property except relateCover and episodeStatus.
     */
    override fun toString(): String {
        return "VideoInfo(videoId=$videoId, videoTitle=$videoTitle, collected=$collected, imageUrl=$imageUrl, author=$author, update_desc=$update_desc, episodeCount=$episodeCount, description=$description, tagStr=$tagStr, likeCount=$likeCount, collectCount=$collectCount)"
    }
}
