/*
 * Gson model for an item's text badge, holding its words and a color string, both nullable.
 */
package com.sysato.comic.detail.detailinfo.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Subscript(
    @SerializedName("color") val color: String?,
    @SerializedName("words") val words: String?
)
