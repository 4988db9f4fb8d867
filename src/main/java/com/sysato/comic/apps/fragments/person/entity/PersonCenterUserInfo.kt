/*
 * Gson model of a person center user profile, covering identity, images, VIP flags, follow and fan
 * counts, medals, level and relation flags.
 */
package com.sysato.comic.apps.fragments.person.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * JSON "follows" and "fans" map to follows_num and fans_num. Medals, is_followed, is_black and
 * cover_frame_url are var, so they can change after parsing, while the other fields stay fixed.
 */
@Keep
data class PersonCenterUserInfo(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("nickname")
    val nickname: String?,
    @SerializedName("image")
    val image: String?,
    @SerializedName("bg_image")
    val bg_image: String?,
    @SerializedName("intro")
    val intro: String?,
    @SerializedName("vip")
    val vip: Boolean?,
    @SerializedName("av_vip")
    val av_vip: Boolean?,
    @SerializedName("follows")
    val follows_num: Int?,
    @SerializedName("fans")
    val fans_num: Int?,
    @SerializedName("medals")
    var medals: ArrayList<PersonCenterUserInfoMedal>?,
    @SerializedName("level")
    val level: Int?,
    @SerializedName("title_image")
    val title_image: String?,
    @SerializedName("role")
    val role: Int?,
    @SerializedName("sex")
    val sex: Int?,
    @SerializedName("is_followed")
    var is_followed: Boolean?,
    @SerializedName("is_black")
    var is_black: Boolean?,
    @SerializedName("cover_frame_url")
    var cover_frame_url: String?
)
