/*
 * Describes one playable source that Gson parses from JSON, with backup sources nested as further
 * PlayerInfo objects, and passes it between Android components as a Parcelable. The parcel
 * constructor and writeToParcel must keep the same field order.
 */
package media.ake.base.player.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * currentPos is transient, so Gson neither reads it from JSON nor writes it; it is carried only
 * through the parcel.
 */
class PlayerInfo(
        @SerializedName("play_url")
        var playUrl: String?,
        @SerializedName("aspect_ratio")
        var aspectRatio: String?,
        @SerializedName("subtitle_url")
        var subtitleUrl: String?,
        @SerializedName("first_frame_url")
        var firstFrameUrl: String?,
        @SerializedName("type")
        var type: String?,
        @SerializedName("backup_list")
        var backupList: List<PlayerInfo>?,
        @SerializedName("is_support_full_screen")
        var isSupportFullScreen: Int,
        @Transient var currentPos: Long
) : Parcelable {
    /**
     * Reads fields in the same order that writeToParcel writes them; backupList is not in the
     * parcel and comes back as an empty list.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            ArrayList(),
            parcel.readInt(),
            parcel.readLong()) {
    }

    override fun toString(): String {
        // Prints firstFrameUrl under the label poster and leaves out isSupportFullScreen.
        return "PlayerInfo(playUrl=$playUrl, aspectRatio=$aspectRatio, subtitleUrl=$subtitleUrl, poster=$firstFrameUrl, type=$type, backupList=$backupList, currentPos=$currentPos)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(playUrl)
        parcel.writeString(aspectRatio)
        parcel.writeString(subtitleUrl)
        parcel.writeString(firstFrameUrl)
        parcel.writeString(type)
        parcel.writeInt(isSupportFullScreen)
        parcel.writeLong(currentPos)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlayerInfo> {
        override fun createFromParcel(parcel: Parcel): PlayerInfo {
            return PlayerInfo(parcel)
        }

        override fun newArray(size: Int): Array<PlayerInfo?> {
            return arrayOfNulls(size)
        }
    }
}
