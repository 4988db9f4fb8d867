package com.sysato.comic.payment.model

import androidx.annotation.Keep
import com.android.billingclient.api.f_2
import com.google.gson.annotations.SerializedName

@Keep
data class Payments(
    @SerializedName("data")
    val data: List<Payment>?,
) {
    companion object PaymentsFactory {
        fun fromProductDetails(
            details: List<f_2>,
            customCodes: java.util.HashMap<String, String>?
        ): Payments {
            // One Payment per detail, in input order; empty details give empty data.
            return Payments(ArrayList<Payment>(details.size).apply {
                details.forEach {

                    // A customCodes entry for c() replaces it; a null map or missing key keeps
                    // c().
                    val productId = customCodes?.get(it.c()) ?: it.c()
                    // Only an exact "inapp" takes the first branch; anything else, null included,
                    // takes the second.
                    val isInApp = it.d() == "inapp"
                    // Any null link yields an empty code; the item is still added.
                    val price = when {
                        // 内购
                        isInApp -> Payment.create(
                            productId,
                            it.b()?.a() ?: ""
                        )
                        else -> Payment.create(
                            productId,
                            it.e()?.firstOrNull()?.b()?.a()?.firstOrNull()?.a() ?: ""
                        )

                    }
                    add(price)
                }
            })
        }
    }
}
