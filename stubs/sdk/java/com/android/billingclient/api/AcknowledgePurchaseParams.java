// Stand-in for Play Billing 2.x AcknowledgePurchaseParams: token and developer payload.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    String purchaseToken;
    String developerPayload;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            params.developerPayload = developerPayload;
            return this;
        }

        /**
         * Unlike the library, build does not reject a missing purchase token.
         */
        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
