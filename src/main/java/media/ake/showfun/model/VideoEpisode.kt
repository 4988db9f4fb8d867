/*
 * Holds one episode's data as Gson parses it from JSON under the serialized names, and lets it
 * pass between Android components as a Parcelable. The parcel constructor reads the values in the
 * same order that writeToParcel writes them. CREATOR rebuilds instances through that constructor.
 */
package media.ake.showfun.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import media.ake.showfun.menu.ShareInfo

class VideoEpisode(

    @SerializedName("id")
    var id: String? = "",

    @SerializedName("like")
    var likeCount: Long = 0L,

    @SerializedName("is_like")
    var liked: Int = 0,

    @SerializedName("comment")
    var commentCount: Long = 0L,

    @SerializedName("episode_num")
    var episodeNum: Int = 0,

    @SerializedName("episode_name")
    var episodeName: String? = "",

    @SerializedName("image_url")
    var imageUrl: String? = "",

    @SerializedName("share")
    var shareInfoV1: ShareInfoV1? = null,

    @SerializedName("share_info")
    var shareInfo: ShareInfo? = null,

    @SerializedName("player_info")
    var playerInfo: PlayerInfo? = null
) : Parcelable {

    /**
     * Reading order must match writeToParcel exactly, so a change to one must be made in the
     * other. shareInfo is not part of the parcel, so it is null after unparceling, and that is why
     * playerInfo is passed by name.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(ShareInfoV1::class.java.classLoader),
        playerInfo = parcel.readParcelable(PlayerInfo::class.java.classLoader)
    )

    /**
     * 是否点赞
     */
    val isLiked: Boolean
        get() = liked == 1


    /** Whether playing this episode changes the video's last played one ([historyIndex]). */
    fun isNewHistory(historyIndex: Int?): Boolean = historyIndex != episodeNum

    /**
     * 是否是最后一集
     */
    fun isLastEpisode(showEpisodeCount: Int?): Boolean {
        // A null count gives false. Episode numbers are treated as zero-based, so with a count of
        // 10 only episodeNum 9 is the last.
        return if (showEpisodeCount == null) {
            false
        } else episodeNum == showEpisodeCount - 1
    }

    override fun toString(): String {
        return "VideoEpisode(id=$id, like=$likeCount, liked=$liked, comment=$commentCount, episodeNum=$episodeNum, episodeName=$episodeName, imageUrl=$imageUrl, shareInfo=$shareInfoV1, playerInfo=$playerInfo)"
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, parcelableFlags: Int) {
        parcel.writeString(id)
        parcel.writeLong(likeCount)
        parcel.writeInt(liked)
        parcel.writeLong(commentCount)
        parcel.writeInt(episodeNum)
        parcel.writeString(episodeName)
        parcel.writeString(imageUrl)
        // Nested objects use their own Parcelable implementations. A null reference is written as
        // null and is read back as null.
        parcel.writeParcelable(shareInfoV1, parcelableFlags)
        parcel.writeParcelable(playerInfo, parcelableFlags)
    }

    companion object CREATOR : Parcelable.Creator<VideoEpisode> {
        override fun createFromParcel(parcel: Parcel): VideoEpisode {
            return VideoEpisode(parcel)
        }

        override fun newArray(size: Int): Array<VideoEpisode?> {
            return arrayOfNulls(size)
        }
    }
}
