/*
 * Gson-mapped payload for the home keep dialog, holding an id and optional image and link URLs.
 */
package com.sysato.comic.home.home.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class HomeKeepDialog(
    @SerializedName("sub_id")
    val sub_id: Int,
    @SerializedName("image_url")
    val image_url: String?,
    @SerializedName("mini_image_url")
    val mini_image_url: String?,
    @SerializedName("link_url")
    val link_url: String?,
)
