/*
 * Holds one share link, filled by Gson from the "link" key and passed between Android components
 * as a Parcelable of a single string.
 */
package media.ake.showfun.menu

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ShareFb(
        @SerializedName("link") val link: String? = ""
) : Parcelable {
    /**
     * Reads back the one string that writeToParcel wrote; a null link comes back null, not empty.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(link)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShareFb> {
        override fun createFromParcel(parcel: Parcel): ShareFb {
            return ShareFb(parcel)
        }

        override fun newArray(size: Int): Array<ShareFb?> {
            return arrayOfNulls(size)
        }
    }

}
