// Stand-in for Play Billing 2.x AcknowledgePurchaseResponseListener: result of an acknowledge.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
