/*
 * Holds one same-name work from JSON: a non-null name plus an optional image URL, an integer type
 * and an optional action URL.
 */
package com.sysato.comic.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SameNameWork(
    @SerializedName("name")
    val name: String,

    @SerializedName("image_url")
    val image_url: String?,

    @SerializedName("type")
    val type: Int,

    @SerializedName("action_url")
    val action_url: String?

)
