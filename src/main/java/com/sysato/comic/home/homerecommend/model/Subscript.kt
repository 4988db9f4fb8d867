/*
 * Carries one optional "words" string from JSON, which may be null.
 */
package com.sysato.comic.home.homerecommend.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Subscript(
    @SerializedName("words")
    val words: String?
)
