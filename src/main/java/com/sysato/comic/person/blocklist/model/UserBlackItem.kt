/*
 * Gson fills one blocked user per list entry, and every property is nullable, so callers must
 * handle missing keys.
 */
package com.sysato.comic.person.blocklist.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Several properties differ from their JSON keys: id, nickname, image and intro become user_id,
 * user_name, user_image and user_des.
 */
@Keep
data class UserBlackItem(
    @SerializedName(value = "id")
    val user_id: Int?,
    @SerializedName(value = "nickname")
    val user_name: String?,
    @SerializedName(value = "image")
    val user_image: String?,
    @SerializedName(value = "level")
    val level: Int?,
    @SerializedName("vip")
    val vip: Boolean?,
    @SerializedName("av_vip")
    val av_vip: Boolean?,
    @SerializedName(value = "intro")
    val user_des: String?,
    @SerializedName(value = "role")
    val role: Int?,
    @SerializedName(value = "cover_frame_url")
    val cover_frame_url: String?
)
