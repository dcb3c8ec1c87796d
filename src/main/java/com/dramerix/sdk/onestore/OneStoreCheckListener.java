/*
 * Receives either a list of ONE store purchases or an error message.
 */
package com.dramerix.sdk.onestore;

import com.onestore.iap.api.PurchaseData;

import java.util.List;

/**
 * 查询结果
 */
public interface OneStoreCheckListener {
    void onSuccess(List<PurchaseData> purchaseList);

    void onError(String errorMsg);
}
