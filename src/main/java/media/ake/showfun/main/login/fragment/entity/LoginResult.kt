/*
 * Models the login response that Gson parses: timestamp, error code, message and status override
 * members of ApiResult, and data holds the LoginData payload, which is null when the response has
 * none.
 */
package media.ake.showfun.main.login.fragment.entity

import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult
import app.common.base.module.account.login.entity.LoginData

data class LoginResult(

    @SerializedName("timestamp")
    override val timestamp: Int = 0,
    @SerializedName("error_code")
    override val errorCode: Int = 0,
    @SerializedName("message")
    override val message: String? = null,
    @SerializedName("status")
    override val status: String? = null,
    @SerializedName("data")
    val data: LoginData? = null
) : ApiResult()
