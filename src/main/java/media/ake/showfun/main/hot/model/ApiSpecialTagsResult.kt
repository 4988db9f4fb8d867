package media.ake.showfun.main.hot.model

import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult
import media.ake.app.main.hot.tag.HotTabItem

/**
 * Special tags response. data is null when the body has no data field.
 */
data class ApiSpecialTagsResult(

    @SerializedName("message")
    var message: String,

    @SerializedName("timestamp")
    var timestamp: Int,

    @SerializedName("status")
    var status: String,

    @SerializedName("error_code")
    var errorCode: Int,

    @SerializedName("data")
    var data: List<HotTabItem>?
) : ApiResult() {

    /**
     * ApiResult gets the server's status string exactly as sent.
     */
    override fun resultStatus(): String {
        return status
    }
}
