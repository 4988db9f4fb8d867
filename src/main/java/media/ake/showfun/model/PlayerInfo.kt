/*
 * Describes one playable stream, read by Gson and passed between Android components as a
 * Parcelable. The parcel form keeps the five strings and the playback position but not backupList,
 * so a restored copy starts with an empty list. currentPos is marked @Transient, so Gson neither
 * reads nor writes it.
 */
package media.ake.showfun.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PlayerInfo(
        @SerializedName("play_url") val playUrl: String? = "",
        @SerializedName("aspect_ratio") var aspectRatio: String? = "9:16",
        @SerializedName("subtitle_url") val subtitleUrl: String? = "",
        @SerializedName("poster") val poster: String? = "",
        @SerializedName("type") val type: String? = "",
        @SerializedName("backup_list") var backupList: List<PlayerInfo>? = ArrayList(),
        @Transient var currentPos: Long = 0
) : Parcelable {
    /**
     * Divides the first colon-separated part of aspectRatio by the last, so "9:16" gives 0.5625
     * and "4" gives 1; null or unparseable text gives 16/9, about 1.78.
     */
    fun getAspectRatioValue(): Float {
        return try {
            aspectRatio?.let { r ->
                val ratioList = r.split(":")
                ratioList.first().toFloat() / ratioList.last().toFloat()
            } ?: 16f / 9f
        } catch (e: Exception) {
            16f / 9f
        }
    }

    /**
     * The field order here must match writeToParcel.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            ArrayList<PlayerInfo>(),
            parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(playUrl)
        parcel.writeString(aspectRatio)
        parcel.writeString(subtitleUrl)
        parcel.writeString(poster)
        parcel.writeString(type)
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
