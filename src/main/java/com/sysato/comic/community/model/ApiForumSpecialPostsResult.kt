/*
 * Gson-mapped response that wraps the common status, message, error code and timestamp around a
 * list of ApiForumSpecialPostsItem entries. Callers must handle data being null.
 */
package com.sysato.comic.community.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult
import java.util.ArrayList

@Keep
data class ApiForumSpecialPostsResult(
    @SerializedName("status")
    override val status: String,
    @SerializedName("message")
    override val message: String,
    @SerializedName("error_code")
    override val errorCode: Int,
    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("data")
    val data: ArrayList<ApiForumSpecialPostsItem>?) : ApiResult()
