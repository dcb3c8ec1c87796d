// Stand-in for Play Billing 2.x ConsumeResponseListener: result of a consume, with the token.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
