package media.ake.showfun.main.collect.model

import base.app.common.feature.collect.model.CollectItem
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

data class ApiCollectListResult(
    @SerializedName("message") private val message: String,
    @SerializedName("timestamp") private val timestamp: Int,
    @SerializedName("status") private val status: String,
    @SerializedName("error_code") private val errorCode: Int,
    @SerializedName("data") private val data: List<CollectItem>?
) : ApiResult() {

    override fun getStatus(): String {
        return status
    }

    fun getData(): List<CollectItem>? {
        return data
    }

    fun getErrorCode(): Int {
        return errorCode
    }

    fun getMessage(): String {
        return message
    }

    fun getTimestamp(): Int {
        return timestamp
    }
}
