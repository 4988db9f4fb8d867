/*
 * Gson-parsed response that carries the shared ApiResult status fields plus a list of ranking
 * types, which stays null when the JSON has no data field.
 */
package com.sysato.comic.models.rank

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class RankTypeResult(
    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("error_code")
    override val errorCode: Int,
    @SerializedName("message")
    override val message: String,
    @SerializedName("status")
    override val status: String,
    @SerializedName("data")
    val data: ArrayList<RankTypeItem>?,
) : ApiResult()
