/*
 * Holds one recommended comic decoded by Gson, plus a local selection flag; NewUserRecommendResult
 * carries a list of them.
 */
package com.sysato.comic.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class NewUserRecommend(
    @SerializedName("id")
    val id: Int,
    @SerializedName("title")
    val title: String?,
    @SerializedName("img_url")
    val image_url: String?,
    @SerializedName("type")
    val type: Int,
    @SerializedName("author")
    val author: String?,
    @SerializedName("status")
    val status: Int,
    @SerializedName("episodes_count")
    val episodes_count: Int,
    @SerializedName("sub_title")
    val sub_title: String?,
    @SerializedName("updated_at")
    val updated_at: Long

) {
    /**
     * Declared outside the constructor, so equals, hashCode, copy and toString ignore it; it
     * starts selected.
     */
    var isSelected = true

}
