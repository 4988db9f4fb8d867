/*
 * Models one episode that Gson parses from keys such as like, is_like and player_info, and carries
 * it between components as a Parcelable. writeToParcel writes the eight fields in a fixed order,
 * and the Parcel constructor reads them back in that same order, so the two must always change
 * together.
 */
package media.ake.base.player.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class VideoEpisode() : Parcelable {
  @SerializedName("id")
  var episodeId: String? = ""
    private set
  @SerializedName("like")
  var likeCount: Long = 0
    private set
  @SerializedName("is_like")
  var liked = 0
    private set
  @SerializedName("comment")
  var commentCount: Long = 0
    private set
  @SerializedName("episode_num")
  var episodeNum = 0
    private set
  @SerializedName("episode_name")
  var episodeName: String? = ""
    private set
  @SerializedName("image_url")
  var imageUrl: String? = ""
    private set
  @SerializedName("player_info")
  var playerInfo: PlayerInfo? = null
    private set

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(episodeId)
    parcel.writeLong(likeCount)
    parcel.writeInt(liked)
    parcel.writeLong(commentCount)
    parcel.writeInt(episodeNum)
    parcel.writeString(episodeName)
    parcel.writeString(imageUrl)
    // playerInfo may be null. It is written with the same flags and read back with PlayerInfo's
    // class loader, so the nested Parcelable can be rebuilt.
    parcel.writeParcelable(playerInfo, flags)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<VideoEpisode> = VideoEpisodeCreator()

    class VideoEpisodeCreator : Parcelable.Creator<VideoEpisode> {
        override fun createFromParcel(parcel: Parcel): VideoEpisode {
            return VideoEpisode(parcel)
        }

        override fun newArray(size: Int): Array<VideoEpisode?> {
            return arrayOfNulls(size)
        }
    }
  }

  override fun toString(): String {
    return "VideoEpisode(id=$episodeId, like=$likeCount, liked=$liked, comment=$commentCount, episodeNum=$episodeNum, episodeName=$episodeName, imageUrl=$imageUrl, playerInfo=$playerInfo)"
  }

  constructor(parcel: Parcel) : this() {
    episodeId = parcel.readString()
    // Each long and int must be read with the width it was written with, or every later field
    // shifts.
    likeCount = parcel.readLong()
    liked = parcel.readInt()
    commentCount = parcel.readLong()
    episodeNum = parcel.readInt()
    episodeName = parcel.readString()
    imageUrl = parcel.readString()
    playerInfo = parcel.readParcelable(PlayerInfo::class.java.classLoader)
  }
}
