/*
 * Wraps a follow-list response: the four ApiResult members take the envelope keys, and data holds
 * the PersonCenterFollowItem entries, or null when the key is missing.
 */
package com.sysato.comic.apps.fragments.person.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class PersonCenterFollows(
    @field:SerializedName("status")
    override val status: String,
    @field:SerializedName("message")
    override val message: String,
    @field:SerializedName("timestamp")
    override val timestamp: Int,
    @field:SerializedName("error_code")
    override val errorCode: Int,
    @field:SerializedName("data")
    val data: ArrayList<PersonCenterFollowItem>?
) : ApiResult()
