/*
 * Describes the history-list recommendation response: the ApiResult envelope fields plus a "data"
 * array of HistoryListRecommend items.
 */
package com.sysato.comic.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

/**
 * recommends is nullable, so a response without "data" leaves it null rather than empty.
 */
@Keep
data class HistoryListRecommendResult(

    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("error_code")
    override val errorCode: Int,
    @SerializedName("message")
    override val message: String?,
    @SerializedName("status")
    override val status: String?,
    @SerializedName("data")
    val recommends: ArrayList<HistoryListRecommend>?
): ApiResult()
