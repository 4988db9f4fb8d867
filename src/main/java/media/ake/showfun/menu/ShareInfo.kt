/*
 * Groups the two kinds of share data, each optional, for Gson and for Android parcels;
 * writeToParcel nests each child parcelable and the parcel constructor reads them back in the same
 * order, fb then tiktok.
 */
package media.ake.showfun.menu

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ShareInfo(
        @SerializedName("fb") val fb: ShareFb? = null,
        @SerializedName("tiktok") val tiktok: ShareTiktok? = null
) : Parcelable {
    /**
     * The class loaders let the nested records be rebuilt; null children come back null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(ShareFb::class.java.classLoader),
            parcel.readParcelable(ShareTiktok::class.java.classLoader)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(fb, flags)
        parcel.writeParcelable(tiktok, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShareInfo> {
        override fun createFromParcel(parcel: Parcel): ShareInfo {
            return ShareInfo(parcel)
        }

        override fun newArray(size: Int): Array<ShareInfo?> {
            return arrayOfNulls(size)
        }
    }

}
