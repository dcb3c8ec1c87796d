package com.dramerix.sdk.googlepay;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Describe : 查询回调
 */
public interface GoogleQueryListener {
    /**
     * 查询成功
     *
     * @param acknowledgedPurchases   已确认的
     * @param unAcknowledgedPurchases 未确认的
     */
    void onSuccess(List<Purchase> acknowledgedPurchases, List<Purchase> unAcknowledgedPurchases);

    /**
     * 查询失败
     *
     * @param msg 原因
     */
    void onError(String msg);

    /**
     * 没有未消耗的商品
     */
    void onNoPurchase();
}
