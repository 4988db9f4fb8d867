/*
 * Maps a Gson-parsed JSON reply's status, message, timestamp and error_code keys onto the
 * ApiResult fields, and @Keep stops R8 from removing or renaming the class.
 */
package com.sysato.comic.kotlin

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class ApiPostResult(
    @SerializedName("status") override val status: String,
    @SerializedName("message") override val message: String?,
    @SerializedName("timestamp") override val timestamp: Int,
    @SerializedName("error_code") override val errorCode: Int
) : ApiResult()
