/*
 * Pairs a product id with a display price string, filled by Gson from id and formatted_price or
 * built directly through the factory.
 */
package com.sysato.comic.payment.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Payment(
    @SerializedName("id")
    val id: String?,
    @SerializedName("formatted_price")
    val code: String?,
) {
    companion object PaymentFactory {
        fun create(id: String, code: String): Payment = Payment(id, code)
    }
}
