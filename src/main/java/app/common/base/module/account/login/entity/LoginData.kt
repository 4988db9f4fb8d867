package app.common.base.module.account.login.entity

import app.base.core.net.NetAccountInfo
import com.google.gson.annotations.SerializedName

/**
 * What a login or registration answers: the user and the token of the new session.
 */
data class LoginData(
    @SerializedName("user_info") val userInfo: NetAccountInfo? = null,
    @SerializedName("token") val token: String? = null
)
