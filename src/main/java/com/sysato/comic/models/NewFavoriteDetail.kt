/*
 * Holds one favorited comic decoded by Gson; lists of it arrive in the data field of
 * NewGetFavoriteDetailResult.
 */
package com.sysato.comic.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The JSON key name fills title; the annotations bind the keys, so renaming a property leaves
 * parsing intact.
 */
@Keep
data class NewFavoriteDetail(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val title: String?,
    @SerializedName("episodes_count")
    val episodes_count: Int,
    @SerializedName("author")
    val author: String?,
    @SerializedName("img_url")
    val img_url: String? = null,
    @SerializedName("type")
    val type: Int,
    @SerializedName("status")
    val status: Int,
    @SerializedName("update_time")
    val update_time: Long
)
