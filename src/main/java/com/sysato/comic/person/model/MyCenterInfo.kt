/*
 * Gson nests this under MyCenterInfoResult's data, grouping recommendation sections, tips and a
 * banner, each nullable.
 */
package com.sysato.comic.person.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MyCenterInfo(
    @SerializedName("recommend")
    val recommend: ArrayList<MyCenterRecommend>?,
    @SerializedName("tips")
    val tips: MyCenterTips?,
    @SerializedName("banner")
    val banner: MyCenterBanner?
)
