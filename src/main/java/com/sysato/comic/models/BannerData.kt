/*
 * Gson model holding a day and an isToday flag; isSignIn is true only when the flag is exactly 1.
 */
package com.sysato.comic.models

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class BannerData(
        @SerializedName("day")
        val day:Int,
        @SerializedName("isToday")
        val isToday:Int
){

    fun isSignIn() = isToday == 1
}
