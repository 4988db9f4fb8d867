/*
 * Gson model of a collect-list response: the shared ApiResult status fields plus a nullable list
 * of CollectItem read from "data".
 */
package media.ake.showfun.main.collect.model

import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

data class ApiCollectListResult(
    @SerializedName("message") override val message: String,
    @SerializedName("timestamp") override val timestamp: Int,
    @SerializedName("status") override val status: String,
    @SerializedName("error_code") override val errorCode: Int,
    @SerializedName("data") val data: List<CollectItem>?
) : ApiResult()
