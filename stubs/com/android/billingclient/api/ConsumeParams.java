// Stand-in for Google Play Billing's consume parameters.
package com.android.billingclient.api;

public class ConsumeParams {
    private final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Play Billing's build() requires a purchase token; this stub builds with null.
         */
        public ConsumeParams build() {
            return new ConsumeParams(purchaseToken);
        }
    }
}
