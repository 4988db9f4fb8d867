/*
 * Describes one recommendation entry as Gson parses it; every field is nullable, so a missing key
 * leaves null.
 */
package com.sysato.comic.search.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The Kotlin name image_url differs from its JSON key img_url, and callers must null-check each
 * field before use.
 */
@Keep
data class SearchRecommendItem(

    @SerializedName("id")
    val id: Int?,

    @SerializedName("type")
    val type: Int?,

    @SerializedName("sub_title")
    val sub_title: String?,

    @SerializedName("title")
    val title: String?,

    @SerializedName("img_url")
    val image_url: String?,

    @SerializedName("action_url")
    val action_url: String?,

    @SerializedName("tags")
    val tags: String?,

    @SerializedName("show_str")
    val show_str: String?,

    @SerializedName("description")
    val description: String?,

    @SerializedName("subscript")
    val subscript: Subscript?
) {
}
