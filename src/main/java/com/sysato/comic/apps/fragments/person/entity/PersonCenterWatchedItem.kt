/*
 * Gson maps a JSON group here: type, count and a nullable cartoon list; only type can be
 * reassigned.
 */
package com.sysato.comic.apps.fragments.person.entity

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class PersonCenterWatchedItem(
    @SerializedName("type")
    var type: Int?,

    @SerializedName("count")
    val count: Int?,

    @SerializedName("list")
    val list: ArrayList<PersonCenterWatchedItemCartoon>?
)
