/*
 * Gson model of the hot-list response: the shared ApiResult fields plus an optional list of
 * HotCard items, which is null when the payload has no data.
 */
package media.ake.showfun.main.hot.hotlist.model

import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

data class ApiHotListResult(

    @SerializedName("message")
    override var message: String,

    @SerializedName("timestamp")
    override var timestamp: Int,

    @SerializedName("status")
    override var status: String,

    @SerializedName("error_code")
    override var errorCode: Int,

    @SerializedName("data")
    var data: List<HotCard>?
) : ApiResult() {

    fun resultStatus(): String {
        return status
    }
}
