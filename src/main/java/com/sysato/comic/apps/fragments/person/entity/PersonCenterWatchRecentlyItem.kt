/*
 * Gson model of one recently watched entry; the JSON key tag_names maps to tags, and all fields
 * are nullable.
 */
package com.sysato.comic.apps.fragments.person.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PersonCenterWatchRecentlyItem(
    @SerializedName("id") val id :Int?,
    @SerializedName("title") val title:String?,
    @SerializedName("type") val type:Int?,
    @SerializedName("image_url") val image_url:String?,
    @SerializedName("author") val author:String?,
    @SerializedName("episode_count") val episode_count:Int?,
    @SerializedName("status") val status:Int?,
    @SerializedName("tag_names") val tags:ArrayList<String>?,
    @SerializedName("action_url") val action_url:String?
)
