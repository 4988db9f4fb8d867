package com.sysato.comic.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * One recommended item in the history list. The JSON keys, not the property names, must match the
 * server: image_url reads "img_url" and desc reads "description". A missing type or watch_count
 * stays 0.
 */
@Keep
data class HistoryListRecommend(
    @SerializedName("id")//推荐内容的id
    val id: Int,//：推荐内容的id
    @SerializedName("title")//推荐内容的标题
    val title: String?,//：推荐内容的标题
    @SerializedName("sub_title")//推荐内容的副标题
    val sub_title: String?,//：推荐内容的副标题
    @SerializedName("type")//推荐内容的类型
    val type: Int,//：推荐内容的类型
    @SerializedName("watch_count")
    val watch_count : Int,
    @SerializedName("img_url")//推荐书籍的封面图链接
    val image_url: String?,//：推荐书籍的封面图链接
    @SerializedName("superscript_image")//角标图片链接
    val superscript_image: String?,//：角标图片链接
    @SerializedName("action_url")//点击推荐项时的链接地址
    val action_url: String?,//：点击推荐项时的链接地址
    @SerializedName("description")//描述
    val desc: String?,//：描述
    @SerializedName("subscript")//下标，对象，可为空，包含 color 和 words 字段，参见对象 HistoryListRecommendSubscript
    val subscript: HistoryListRecommendSubscript?//：下标，对象，可为空，包含 color 和 words 字段，参见对象 HistoryListRecommendSubscript
){
}
