/*
 * A single circle entry inside ForumCircleCard, with name, image and click target, all nullable.
 */
package com.sysato.comic.community.recommend.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ForumCircleItem(
    @SerializedName("name") val name: String?,
    @SerializedName("image_url") val image_url: String?,
    @SerializedName("click_url") val click_url: String?
)
