/*
 * Gson maps a play-list response onto the shared ApiResult fields plus a nullable list of
 * ComicDetailKt entries read from data.
 */
package com.sysato.comic.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.sysato.comic.models.ComicDetailKt
import com.bravovio.request.ApiResult

/**
 * Because data is nullable, callers must handle a null list as well as an empty one.
 */
@Keep
data class PlayListResult(
    @SerializedName("status")
    override val status: String,
    @SerializedName("message")
    override val message: String,
    @SerializedName("error_code")
    override val errorCode: Int,
    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("data")
    val data: List<ComicDetailKt>?
) : ApiResult()
