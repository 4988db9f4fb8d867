/*
 * Gson fills three nullable integers from JSON, and the public getters expose each one as a
 * non-null Int.
 */
package com.sysato.comic.account.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Alerts(
    @SerializedName("coupon") private val _coupon: Int?,
    @SerializedName("sign_in") private val _sign_in: Int?,
    @SerializedName("birthday") private val _birthday: Int?
) {
    /**
     * A missing or null JSON key reads as 0.
     */
    val coupon: Int
        get() = _coupon ?: 0
    val signIn: Int
        get() = _sign_in ?: 0
    val birthday: Int
        get() = _birthday ?: 0
}
