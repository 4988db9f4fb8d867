/*
 * Gson model for one recommended cartoon entry; every field, including the nested Subscript badge,
 * is nullable, so a missing or null JSON key leaves it null.
 */
package com.sysato.comic.detail.detailinfo.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ApiCartoonsRecommendItem(
    @SerializedName("id") val id: Int?,
    @SerializedName("title") val title: String?,
    @SerializedName("type") val type: Int?,
    @SerializedName("watch_count") val watch_count: Int?,
    @SerializedName("img_url") val img_url: String?,
    @SerializedName("superscript_image") val superscript_image: String?,
    @SerializedName("action_url") val action_url: String?,
    @SerializedName("subscript") val subscript: Subscript?
)
