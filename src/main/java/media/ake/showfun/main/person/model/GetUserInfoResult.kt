/*
 * Gson model of the user-info response, carrying account data under data; status and message come
 * from nullable fields and fall back to empty strings.
 */
package media.ake.showfun.main.person.model

import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult
import app.base.core.net.NetAccountInfo

data class GetUserInfoResult(
    @SerializedName("timestamp") override val timestamp: Int,
    @SerializedName("error_code") override val errorCode: Int,
    @SerializedName("message") private val _message: String?,
    @SerializedName("status") private val _status: String?,
    @SerializedName("data") val data: NetAccountInfo?
) : ApiResult() {

    override val status: String get() = _status ?: ""

    override val message: String get() = _message ?: ""

}
