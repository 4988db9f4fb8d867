/*
 * Holds one recommendation read by Gson; id and type stay private and nullable, and are exposed
 * through non-null getters.
 */
package com.sysato.comic.bookcase.favorite.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class BookcaseRecommendItem(
    @SerializedName("id")
    private val _id: Int?,
    @SerializedName("type")
    private val _type: Int?,
    @SerializedName("title")
    val title: String?,

    @SerializedName("img_url")
    val imageUrl: String?,

    @SerializedName("action_url")
    val actionUrl: String?
) {
    /**
     * Computed on each read, so a null _id yields -1.
     */
    val id: Int
        get() = _id ?: -1

    val type: Int
        get() = _type ?: -1
}
