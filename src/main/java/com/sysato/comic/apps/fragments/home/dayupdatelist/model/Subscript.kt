/*
 * A Gson model for an item's subscript color and words, both defaulting to empty strings.
 */
package com.sysato.comic.apps.fragments.home.dayupdatelist.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Subscript(
        @SerializedName("color") val color: String? = "",
        @SerializedName("words") val words: String? = ""
)
