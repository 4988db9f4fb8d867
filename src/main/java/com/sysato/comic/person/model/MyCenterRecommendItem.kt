/*
 * Gson builds one entry per list element, and id and update_time are primitives, so a missing key
 * leaves 0 rather than null.
 */
package com.sysato.comic.person.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MyCenterRecommendItem(
    @SerializedName("id")
    val id: Int,
    @SerializedName("title")
    val title: String?,
    @SerializedName("image")
    val image: String?,
    @SerializedName("click_url")
    val click_url: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("update_time")
    val update_time: Long,
)
