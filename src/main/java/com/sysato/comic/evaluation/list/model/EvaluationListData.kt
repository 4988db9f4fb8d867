/*
 * Gson-mapped payload that pairs a nullable item list with nullable top info, since either may be
 * missing from the JSON.
 */
package com.sysato.comic.evaluation.list.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class EvaluationListData(
    @SerializedName("list")
    val list: ArrayList<EvaluationListItem>?,

    @SerializedName("top_info")
    val topInfo: TopInfo?
)
