/*
 * Holds one watched entry that Gson reads from the JSON keys id, title, img_url, type and time;
 * every field may be null.
 */
package com.sysato.comic.apps.fragments.person.entity

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class PersonCenterWatchedChildItem(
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
