/*
 * Gson maps a banner as an image string and a click_url string, both nullable.
 */
package com.sysato.comic.person.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MyCenterBanner(
    @SerializedName("image")
    val image: String?,
    @SerializedName("click_url")
    val click_url: String?
)
