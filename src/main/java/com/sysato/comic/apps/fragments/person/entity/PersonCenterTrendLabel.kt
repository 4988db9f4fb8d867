/*
 * Gson model of one trend tag: title and action_url, either null when its key is absent.
 */
package com.sysato.comic.apps.fragments.person.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PersonCenterTrendLabel(
    @SerializedName("title")
    val title: String?,
    @SerializedName("action_url")
    val action_url: String?
)
