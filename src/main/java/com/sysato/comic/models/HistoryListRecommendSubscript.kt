/*
 * Holds a recommendation's subscript label, its color and words, both nullable strings read from
 * JSON.
 */
package com.sysato.comic.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class HistoryListRecommendSubscript(
    @SerializedName("color")//标签的颜色
    val color: String?,//：标签的颜色
    @SerializedName("words")//文字内容
    val words: String?//：文字内容
) {
}
