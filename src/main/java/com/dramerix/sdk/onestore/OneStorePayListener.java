/*
 * Receives the result of buy: a one-item purchase list, or an error message.
 */
package com.dramerix.sdk.onestore;

import com.onestore.iap.api.PurchaseData;

import java.util.List;

public interface OneStorePayListener {
    void onSuccess(List<PurchaseData> purchaseList);
    void onError(String errorMsg);
}
