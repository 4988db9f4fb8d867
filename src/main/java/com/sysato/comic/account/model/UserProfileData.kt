/*
 * Maps a user profile JSON object to Kotlin through Gson, with each @SerializedName binding a
 * property to its wire key, so property names can differ from the keys. Several flags, such as
 * is_vip, arrive as Int rather than Boolean, and the nested showfun_info and alerts objects may be
 * null.
 */
package com.sysato.comic.account.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Because not every parameter has a default, there is no no-arg constructor, so Gson allocates the
 * object without running the constructor. A missing key therefore leaves its field null or zero
 * even when a default is declared.
 */
@Keep
data class UserProfileData(
    @SerializedName("id")
    val id: Int,
    @SerializedName("nickname")
    val nickname: String? = null,
    @SerializedName("cover_frame_url")
    val coverFrameUrl: String? = null,
    @SerializedName("image_url")
    val image_url: String? = null,
    @SerializedName("facebook_id")
    val facebook_id: String? = null,
    @SerializedName("google_id")
    val google_id: String? = null,
    @SerializedName("balance")
    val balance: Int,
    @SerializedName("is_vip")
    val is_vip: Int,
    @SerializedName("is_av_vip")
    val is_audio_visual_vip: Int,
    @SerializedName("is_en_vip")
    val is_en_vip: Int,
    @SerializedName("vip_expire_time")
    val vip_expire_time: Long,
    @SerializedName("av_vip_expire_time")
    val audio_visual_vip_expire_time: Long,
    @SerializedName("en_vip_expire_time")
    val en_vip_expire_time: Long,
    @SerializedName("signin")
    val signin: Boolean,
    @SerializedName("signin_rice")
    val signin_rice: Int,
    @SerializedName("month_card_expire_time")
    val monthCardExpire: Long,
    @SerializedName("return_mili")
    val return_mili: Int,
    @SerializedName("level")
    val level: Int,
    @SerializedName("gender")
    val gender: Int,
    @SerializedName("birthday")
    val birthday: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("email_activated_at")
    val email_activated_at: String? = null,
    @SerializedName("readcoupon")
    val read_coupon_count: Int,
    @SerializedName("intro")
    val intro: String?,
    @SerializedName("bg_image_url")
    val user_bg: String?,
    @SerializedName("showfun_info")
    val showFunUserInfo: ShowFunUserInfo?,
    @SerializedName("alerts")
    val alerts: Alerts?,
)
