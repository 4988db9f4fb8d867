/*
 * Carries the link and image URLs for one share target, filled by Gson from the named JSON keys
 * and passed between Android components as a Parcelable whose write and read sides must stay in
 * step.
 */
package com.sysato.comic.menu

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ShareFb() : Parcelable {

    @SerializedName("link")
    var link: String? = ""

    @SerializedName("sticker_url")
    var stickerUrl: String? = null

    @SerializedName("background_url")
    var backgroundUrl: String? = null


    /**
     * Reads the fields in the same order writeToParcel writes them; reordering either side swaps
     * values between fields.
     */
    constructor(parcel: Parcel) : this() {
        link = parcel.readString()
        stickerUrl = parcel.readString()
        backgroundUrl = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(link)
        parcel.writeString(stickerUrl)
        parcel.writeString(backgroundUrl)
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
