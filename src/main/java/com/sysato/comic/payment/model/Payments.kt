/*
 * Wraps a list of Payment entries and builds one from Play Billing product details, one entry per
 * product in input order, each pairing a possibly remapped id with a formatted price.
 */
package com.sysato.comic.payment.model

import androidx.annotation.Keep
import com.android.billingclient.api.ProductDetails
import com.google.gson.annotations.SerializedName

@Keep
data class Payments(
    @SerializedName("data")
    val data: List<Payment>?,
) {
    companion object PaymentsFactory {
        fun fromProductDetails(
            details: List<ProductDetails>,
            customCodes: java.util.HashMap<String, String>?
        ): Payments {
            return Payments(ArrayList<Payment>(details.size).apply {
                details.forEach {

                    // A customCodes entry for the product id replaces it; a null map or missing key
                    // keeps the id.
                    val productId = customCodes?.get(it.productId) ?: it.productId
                    // Any other product type, such as a subscription, takes the subscription
                    // branch.
                    val isInApp = it.productType == "inapp"
                    // A missing offer or pricing phase gives an empty price rather than dropping
                    // the product, so the result keeps details.size entries.
                    val price = when {
                        // 内购
                        isInApp -> Payment.create(
                            productId,
                            it.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
                        )
                        else -> Payment.create(
                            productId,
                            it.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice ?: ""
                        )

                    }
                    add(price)
                }
            })
        }
    }
}
