/*
 * Holds one user from a follow list as Gson maps it from a JSON object, renaming keys such as
 * "nickname" and "intro" to these property names. Every field is nullable, so a missing key leaves
 * null, and follow is the only var, so it can change in place.
 */
package com.sysato.comic.apps.fragments.person.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PersonCenterFollowItem(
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
