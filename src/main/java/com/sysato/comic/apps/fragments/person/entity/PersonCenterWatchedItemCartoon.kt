/*
 * Holds one entry of PersonCenterWatchedItem's list, read by Gson from id, title, img_url, type
 * and time keys; all nullable.
 */
package com.sysato.comic.apps.fragments.person.entity

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class PersonCenterWatchedItemCartoon(
    @SerializedName("id")
    val id: Int?,

    @SerializedName("title")
    val title: String?,

    @SerializedName("img_url")
    val imgUrl: String?,

    @SerializedName("type")
    val type: Int?,

    @SerializedName("time")
    val time: Int?
)
