package media.ake.showfun.model

import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

/**
 * Carries no payload field, only error code, message, status and timestamp.
 */
data class ApiPostResult(
        @SerializedName("error_code") val errorCode: Int = 0,
        @SerializedName("message") val message: String? = null,
        @SerializedName("status") private val status: String? = null,
        @SerializedName("timestamp") val timestamp: Int = 0
) : ApiResult() {

    /**
     * Exposes the private status field through ApiResult's getter.
     */
    override fun getStatus(): String? {
        return status
    }

}
