/*
 * Holds optional lists of picture and video strings for a share, read by Gson and passed as a
 * Parcelable of two string arrays.
 */
package media.ake.showfun.menu

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ShareTiktok(
        @SerializedName("pics") val pics: Array<String>? = null,
        @SerializedName("videos") val videos: Array<String>? = null
) : Parcelable {
    /**
     * Reads in write order, pics then videos; swapping either side swaps the lists, and a null
     * array comes back null.
     */
    constructor(parcel: Parcel) : this(
            parcel.createStringArray(),
            parcel.createStringArray()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringArray(pics)
        parcel.writeStringArray(videos)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShareTiktok> {
        override fun createFromParcel(parcel: Parcel): ShareTiktok {
            return ShareTiktok(parcel)
        }

        override fun newArray(size: Int): Array<ShareTiktok?> {
            return arrayOfNulls(size)
        }
    }

}
