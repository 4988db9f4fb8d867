package media.ake.showfun.main.hot.hotlist.model

import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult
import media.ake.app.main.hot.list.card.HotCard

/**
 * Hot list response. data is nullable, so a body without a data field yields null here, not an
 * empty list.
 */
data class ApiHotListResult(

    @SerializedName("message")
    var message: String,

    @SerializedName("timestamp")
    var timestamp: Int,

    @SerializedName("status")
    var status: String,

    @SerializedName("error_code")
    var errorCode: Int,

    @SerializedName("data")
    var data: List<HotCard>?
) : ApiResult() {

    /**
     * ApiResult gets the server's status string exactly as sent.
     */
    override fun resultStatus(): String {
        return status
    }
}
