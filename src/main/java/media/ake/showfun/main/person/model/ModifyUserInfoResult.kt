package media.ake.showfun.main.person.model

import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

data class ModifyUserInfoResult(
    @SerializedName("timestamp") val timestamp: Int,
    @SerializedName("error_code") val errorCode: Int,
    @SerializedName("message") val message: String?,
    @SerializedName("status") private val status: String?
) : ApiResult() {

    /**
     * Overrides ApiResult's a() with the private status field; this result has no data payload.
     */
    override fun a(): String? = status

}
