package com.sysato.comic.home.home.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

/**
 * Gson-mapped response wrapping one HomeKeepDialog, with the shared ApiResult status fields. data
 * is nullable, so callers must handle a response that carries no dialog.
 */
@Keep
data class HomeKeepDialogResult(
    @SerializedName("message")
    override val message: String,
    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("status")
    override val status: String,
    @SerializedName("error_code")
    override val errorCode: Int,
    @SerializedName("data")
    val data: HomeKeepDialog?
) : ApiResult()
