/*
 * Holds one medal parsed from JSON and lets it pass through Android Parcels, with two flags kept
 * beside the parsed fields. The parcel constructor and writeToParcel must handle the same ten
 * values in the same order, and CREATOR is how Android rebuilds instances.
 */
package com.sysato.comic.apps.fragments.person.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PersonCenterMedalItem(
    @field:SerializedName("id")
    val id: Int?,
    @field:SerializedName("name")
    val name: String?,
    @field:SerializedName("image_url")
    val image_url: String?,
    @field:SerializedName("text")
    val text: String?,
    @field:SerializedName("status")
    val status: Int?,
    @field:SerializedName("is_show")
    val is_show: Int?,
    @field:SerializedName("description")
    val description: String?,
    @field:SerializedName("time")
    val time: Long?
) : Parcelable {

    /**
     * Declared in the body, so it starts false and is left out of the data class equals, hashCode,
     * toString and copy.
     */
    var isEditStatus: Boolean = false

    var isSelected: Boolean = false

    /**
     * Numbers use readValue because writeValue stores a type tag, so a null id or time comes back
     * as null rather than zero.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long
    ) {
        // The two flags come after the eight constructor values in the stream; a stored byte 1
        // reads back as true and 0 as false.
        isEditStatus = parcel.readByte() != 0.toByte()
        isSelected = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(name)
        parcel.writeString(image_url)
        parcel.writeString(text)
        parcel.writeValue(status)
        parcel.writeValue(is_show)
        parcel.writeString(description)
        parcel.writeValue(time)
        // Each boolean takes one byte, matching the two readByte calls at the end of the parcel
        // constructor.
        parcel.writeByte(if (isEditStatus) 1 else 0)
        parcel.writeByte(if (isSelected) 1 else 0)
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PersonCenterMedalItem> {
        override fun createFromParcel(parcel: Parcel): PersonCenterMedalItem {
            return PersonCenterMedalItem(parcel)
        }

        override fun newArray(size: Int): Array<PersonCenterMedalItem?> {
            // Returns an array of the requested size filled with nulls.
            return arrayOfNulls(size)
        }
    }
}
