/*
 * Models an API response whose data field holds the ShareInfo. The error code, message, status and
 * timestamp fields override ApiResult's members, and the whole response can be parceled.
 */
package com.sysato.comic.menu

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
class ShareMenuInfo (
        @SerializedName("data")
        var shareInfo: ShareInfo? = null,

        @SerializedName("errorCode")
        override val errorCode: Int,

        @SerializedName("message")
        override val message: String?,

        @SerializedName("status")
        override val status: String?,

        @SerializedName("timestamp")
        override val timestamp: Int
) : ApiResult(), Parcelable {

    /**
     * Passes the values to the primary constructor by position, in the exact order writeToParcel
     * writes them, so both sides must change together. A null shareInfo round-trips as null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(ShareInfo::class.java.classLoader),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Written first because the parcel constructor reads it first.
        parcel.writeParcelable(shareInfo, flags)
        parcel.writeInt(errorCode)
        parcel.writeString(message)
        parcel.writeString(status)
        parcel.writeInt(timestamp)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShareMenuInfo> {
        override fun createFromParcel(parcel: Parcel): ShareMenuInfo {
            return ShareMenuInfo(parcel)
        }

        override fun newArray(size: Int): Array<ShareMenuInfo?> {
            return arrayOfNulls(size)
        }
    }
}
