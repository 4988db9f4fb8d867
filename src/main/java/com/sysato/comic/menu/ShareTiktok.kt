/*
 * Holds the picture and video URLs for a TikTok share, read from JSON by Gson and parceled as two
 * string arrays.
 */
package com.sysato.comic.menu

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ShareTiktok() : Parcelable {

    @SerializedName("pics")
    var pics: Array<String>? = null

    @SerializedName("videos")
    var videos: Array<String>? = null

    /**
     * A null array written by writeStringArray reads back as null, so an empty list and a missing
     * list stay distinct after a round trip.
     */
    constructor(parcel: Parcel) : this() {
        pics = parcel.createStringArray()
        videos = parcel.createStringArray()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringArray(pics)
        parcel.writeStringArray(videos)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShareTiktok?> {
        override fun createFromParcel(parcel: Parcel): ShareTiktok {
            return ShareTiktok(parcel)
        }

        override fun newArray(size: Int): Array<ShareTiktok?> {
            return arrayOfNulls(size)
        }
    }
}
