// Stand-in for Google Play Billing's purchase, read from the store's purchase JSON.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                products.add(ids.optString(i));
            }
        } else if (json.has("productId")) {
            products.add(json.optString("productId"));
        }
        return products;
    }

    public boolean isAutoRenewing() {
        return json.optBoolean("autoRenewing");
    }

    /**
     * Play Billing maps codes other than 0 and 4 to UNSPECIFIED_STATE; here every code but 4 is
     * PURCHASED.
     */
    public int getPurchaseState() {
        // The store's JSON has 0 purchased, 1 cancelled, 4 pending.
        return json.optInt("purchaseState", 0) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    /**
     * Not in Play Billing's Purchase; the stub guesses subs from autoRenewing alone.
     */
    String getProductType() {
        return json.optBoolean("autoRenewing") ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
    }
}
