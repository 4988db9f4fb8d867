/*
 * Holds tracking identifiers parsed from JSON. Private nullable fields are read through getters
 * that return -1 for missing numbers and an empty string for a missing url.
 */
package com.sysato.comic.home.homerecommend.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class OldTrackData(
    @SerializedName("category_id")
    private val _category_id: Int?,

    @SerializedName("section_id")
    private val _section_id: Int?,

    @SerializedName("id")
    private val _id: Int?,

    @SerializedName("url")
    private val _url: String?,
) {

    /**
     * These are computed on each access, so they are not data class components.
     */
    val categoryId: Int
        get() = _category_id ?: -1

    val id: Int
        get() = _id ?: -1

    val sectionId: Int
        get() = _section_id ?: -1

    val url: String
        get() = _url ?: ""
}
