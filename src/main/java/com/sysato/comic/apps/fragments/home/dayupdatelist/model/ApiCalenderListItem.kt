/*
 * A Gson model for one entry of the day-update list. Keep stops the class from being shrunk or
 * renamed, so the serialized names still match. Every field is nullable because any key may be
 * missing from the response.
 */
package com.sysato.comic.apps.fragments.home.dayupdatelist.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ApiCalenderListItem(
        @SerializedName("id") val id: Int?,
        @SerializedName("title") val title: String?, //漫画名称
        @SerializedName("horizontal_image_url") val horizontalImageUrl: String?, //横图
        @SerializedName("image_url") val imageUrl: String?, //封面图
        @SerializedName("episodes_count") val episodesCount: Int?, //当前总共有的章节
        @SerializedName("episodes_title") val episodesTitle: String?, //上次更新的章节名
        @SerializedName("tag") val tags: List<String>?,
        @SerializedName("subscript") val subscript: Subscript? = Subscript(),
)
