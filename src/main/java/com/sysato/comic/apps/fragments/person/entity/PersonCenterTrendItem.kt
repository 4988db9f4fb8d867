/*
 * Holds one trend entry parsed by Gson; the JSON key "text" fills title, and each field stays null
 * when its key is absent.
 */
package com.sysato.comic.apps.fragments.person.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PersonCenterTrendItem(
    @SerializedName("index")
    val index: Int?,
    @SerializedName("text")
    val title: String?,
    @SerializedName("time")
    val time: Long?,
    @SerializedName("action_url")
    val action_url: String?
)
