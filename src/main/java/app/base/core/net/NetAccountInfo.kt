package app.base.core.net

import com.google.gson.annotations.SerializedName

/**
 * The user as the ShowFun server sends it.
 */
data class NetAccountInfo(
    @SerializedName("user_id") val userId: Long = 0,
    @SerializedName("nick_name") val nickName: String? = null,
    @SerializedName("image_url") val avatarUrl: String? = null,
    @SerializedName("gender") val gender: Int = 0,
    @SerializedName("birthday") val birthday: String? = null,
    @SerializedName("intro") val intro: String? = null
)
