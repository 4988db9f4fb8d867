/*
 * A Parcelable value that carries a dialog's id, link and image URLs, plus an optional small
 * image's size and margins. writeToParcel and the Parcel constructor must read and write the same
 * fields in the same order and types, and CREATOR rebuilds instances through that constructor.
 */
package com.sysato.comic.apps.fragments.home

import android.os.Parcel
import android.os.Parcelable

data class HomeDialogData(
    val id: Int,
    val url: String?,
    val imageUrl: String?,

    val smallImageUrl: String? = null,
    val smallImageWidth: Float = 0f,
    val smallImageHeight: Float = 0f,
    val smallImageMarginRight: Float = 0f,
    val smallImageMarginBottom: Float = 0f
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a change to one side
     * needs the same change to the other.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readFloat(),
        source.readFloat(),
        source.readFloat(),
        source.readFloat()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(id)
            writeString(url)
            writeString(imageUrl)
            writeString(smallImageUrl)
            writeFloat(smallImageWidth)
            writeFloat(smallImageHeight)
            writeFloat(smallImageMarginRight)
            writeFloat(smallImageMarginBottom)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Parcelable framework looks up by
         * that name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<HomeDialogData> = object : Parcelable.Creator<HomeDialogData> {
            override fun createFromParcel(source: Parcel): HomeDialogData {
                return HomeDialogData(source)
            }

            override fun newArray(size: Int): Array<HomeDialogData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
