// Stand-in for Play Billing 2.x BillingFlowParams: the SKU to buy and the developer id.
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails skuDetails;
    String developerId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setDeveloperId(String developerId) {
            params.developerId = developerId;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
