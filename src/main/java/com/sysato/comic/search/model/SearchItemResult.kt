package com.sysato.comic.search.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * One tab of a keyword search: its content type, title, total count and first rows.
 */
@Keep
data class SearchItemResult(
    @SerializedName("type") val type: Int?,
    @SerializedName("title") val title: String?,
    @SerializedName("total_count") val total_count: Int?,
    @SerializedName("data") val data: List<BaseSearchItem>?
)
