/*
 * Gson-mapped holder for the extra_data object; a missing key leaves that field null.
 */
package com.sysato.comic.home.home.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ExtraData(
    @SerializedName("t")
    val t: Int?,
    @SerializedName("s")
    val s: Int?
)
