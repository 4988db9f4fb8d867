/*
 * Gson-mapped home popup. The mutable fields day and showCount are not constructor parameters, so
 * they are left out of equals, hashCode and copy, and they stay at 0 after parsing.
 */
package com.sysato.comic.home.home.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class HomeNormalDialog(
    /**
     * 弹窗组id
     */
    @SerializedName("sub_id")
    val sub_id: Int,
    /**
     * 弹窗图地址
     */
    @SerializedName("image_url")
    val image_url: String?,
    /**
     * 跳转地址
     */
    @SerializedName("link_url")
    val link_url: String?,
    /**
     * 连续弹窗天数
     */
    @SerializedName("count")
    val count: Int,
    /**
     * 天数弹窗间隔，1是间隔、0是全部弹
     */
    @SerializedName("interval_one_day")
    val interval_one_day: Int,
    /**
     * 结束时间
     */
    @SerializedName("end_time")
    val end_time: Long,
) {

    /** 当前显示到第几天 */
    var day: Int = 0

    /** 当前第几天已经显示的次数*/
    var showCount: Int = 0

    /**
     * True only when interval_one_day is exactly 1; 0 and any other value give false.
     */
    fun checkInterval(): Boolean {
        return interval_one_day == 1
    }
}
