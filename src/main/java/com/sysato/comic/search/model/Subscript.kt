/*
 * Holds a colour string and a text string, read from the JSON keys "color" and "words". It
 * implements Parcelable by hand so it can be written into a Parcel and rebuilt from one.
 */
package com.sysato.comic.search.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Subscript(
    @SerializedName("color")
    val color: String?,
    @SerializedName("words")
    val text: String?
) : Parcelable {
    /**
     * Reads color and then text, the same order writeToParcel writes them. Swapping either side
     * would put the two values in the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(color)
        parcel.writeString(text)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR object to rebuild Subscript instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Subscript> {
        override fun createFromParcel(parcel: Parcel): Subscript {
            return Subscript(parcel)
        }

        override fun newArray(size: Int): Array<Subscript?> {
            return arrayOfNulls(size)
        }
    }
}
