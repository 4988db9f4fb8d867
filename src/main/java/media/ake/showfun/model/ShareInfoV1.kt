/*
 * Wraps a single share text string, read by Gson from "content" and passed between Android
 * components as a Parcelable.
 */
package media.ake.showfun.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ShareInfoV1(
        @SerializedName("content") val content: String? = ""
) : Parcelable {
    /**
     * A null content string comes back null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()
    ) {
    }

    /**
     * Replaces the generated data class text and labels it ShareInfo, so logs show that name.
     */
    override fun toString(): String {
        return "ShareInfo(content=$content)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShareInfoV1> {
        override fun createFromParcel(parcel: Parcel): ShareInfoV1 {
            return ShareInfoV1(parcel)
        }

        override fun newArray(size: Int): Array<ShareInfoV1?> {
            return arrayOfNulls(size)
        }
    }

}
