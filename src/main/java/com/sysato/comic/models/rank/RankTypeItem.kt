/*
 * Gson-parsed ranking type with a title; an absent type number reads as -1.
 */
package com.sysato.comic.models.rank

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RankTypeItem(
    @SerializedName("type")
    private val _type: Int?,
    @SerializedName("title")
    val title: String?
) {
    val type get() = _type ?: -1
}
