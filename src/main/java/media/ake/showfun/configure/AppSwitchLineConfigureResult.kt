/*
 * Gson model for the line-switch configuration response; it maps the JSON fields onto private
 * properties and exposes only the status, through the ApiResult override, and the nullable array
 * of SwitchLine entries.
 */
package media.ake.showfun.configure

import app.shared.core.configure.SwitchLine
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

/**
 * 线路切换
 */
class AppSwitchLineConfigureResult : ApiResult() {
    @SerializedName("status")
    private val status: String = ""

    @SerializedName("message")
    private val message: String = ""

    @SerializedName("timestamp")
    private val timestamp: Int = 0

    @SerializedName("error_code")
    private val errorCode: Int = 0

    @SerializedName("data")
    private val data: Array<SwitchLine>? = null

    override fun getStatus(): String {
        return status
    }

    fun getData(): Array<SwitchLine>? {
        return data
    }
}
