/*
 * Holds one Gson-parsed entry whose name, image URL and click URL may each be null.
 */
package com.sysato.comic.community.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ForumCicle(
    @SerializedName("name") val name: String?,
    @SerializedName("image_url") val image_url: String?,
    @SerializedName("click_url") val click_url: String?
)
