/*
 * Holds share content that Gson fills from the "content" key, and carries it between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor move only that single
 * nullable string.
 */
package media.ake.base.player.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ShareInfoV1() : Parcelable {
  @SerializedName("content")
  var content: String? = ""
    /**
     * Outside code can only read content. It is set by Gson or by the Parcel constructor.
     */
    private set

  override fun toString(): String {
    return "ShareInfo(content=$content)"
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(content)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ShareInfoV1> = ShareInfoV1Creator()

    class ShareInfoV1Creator: Parcelable.Creator<ShareInfoV1> {
        override fun createFromParcel(parcel: Parcel): ShareInfoV1 {
            return ShareInfoV1(parcel)
        }

        override fun newArray(size: Int): Array<ShareInfoV1?> {
            return arrayOfNulls(size)
        }
    }
  }

  constructor(parcel: Parcel) : this() {
    content = parcel.readString()
  }
}
