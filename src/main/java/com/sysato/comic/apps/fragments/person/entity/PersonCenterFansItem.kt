package com.sysato.comic.apps.fragments.person.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * One fan in the fans list, under the same JSON keys as PersonCenterFollowItem; every key may be
 * missing.
 */
@Keep
data class PersonCenterFansItem(
    @field:SerializedName("id")
    val user_id: Int?,
    @field:SerializedName("nickname")
    val user_name: String?,
    @field:SerializedName("image")
    val user_image: String?,
    @field:SerializedName("level")
    val level: Int?,
    @field:SerializedName("vip")
    val vip: Boolean?,
    @field:SerializedName("av_vip")
    val av_vip: Boolean?,
    @field:SerializedName("is_followed")
    var follow: Boolean?,
    @field:SerializedName("intro")
    val user_des: String?,
    @field:SerializedName("role")
    val role: Int?,
    @field:SerializedName("cover_frame_url")
    val cover_frame_url: String?
)
