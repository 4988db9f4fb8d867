/*
 * Each recommendation section pairs a title with its MyCenterRecommendItem list, and both may be
 * null.
 */
package com.sysato.comic.person.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MyCenterRecommend(
    @SerializedName("title")
    val title: String?,
    @SerializedName("list")
    val list: ArrayList<MyCenterRecommendItem>?
)
