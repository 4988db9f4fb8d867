/*
 * Gson model of the special-tags response: the shared ApiResult fields plus an optional, read-only
 * list of HotTabItem tabs.
 */
package media.ake.showfun.main.hot.model

import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult
import media.ake.showfun.data.hot.model.HotTabItem

data class ApiSpecialTagsResult(

    @SerializedName("message")
    override var message: String,

    @SerializedName("timestamp")
    override var timestamp: Int,

    @SerializedName("status")
    override var status: String,

    @SerializedName("error_code")
    override var errorCode: Int,

    @SerializedName("data")
    val data: List<HotTabItem>?
) : ApiResult() {

    /**
     * Returns the raw status string unchanged.
     */
    fun resultStatus(): String {
        return status
    }
}
