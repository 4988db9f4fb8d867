package com.sysato.comic.search.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * One further page of a content type's search rows, with the type's total count.
 */
@Keep
data class SearchMoreItemResult(
    @SerializedName("total_count") val total_count: Int?,
    @SerializedName("data") val data: List<BaseSearchItem>?
)
