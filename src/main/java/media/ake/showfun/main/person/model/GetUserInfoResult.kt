package media.ake.showfun.main.person.model

import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult
import showfun.app.core.account.NetAccountInfo

data class GetUserInfoResult(
    @SerializedName("timestamp") val timestamp: Int,
    @SerializedName("error_code") val errorCode: Int,
    @SerializedName("message") val message: String?,
    @SerializedName("status") private val status: String?,
    @SerializedName("data") val data: NetAccountInfo?
) : ApiResult() {

    /**
     * Overrides ApiResult's a() with the private status field; data is null when the response
     * omits it.
     */
    override fun a(): String? = status

}
