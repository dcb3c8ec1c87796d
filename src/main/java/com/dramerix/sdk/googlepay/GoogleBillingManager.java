/*
 * Wraps one Play Billing client, tied to one Activity, for one-time INAPP products. It connects,
 * looks up product details, launches a purchase, acknowledges or consumes it, and lists purchases
 * that are still owned. startServiceConnection has to succeed before the other calls;
 * isServiceConnected records this and falls back to false when the service disconnects. The
 * manager is its own PurchasesUpdatedListener, so each purchase outcome arrives at
 * onPurchasesUpdated and goes to the listener saved by the latest startGooglePay.
 */
package com.dramerix.sdk.googlepay;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dramerix.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class GoogleBillingManager implements PurchasesUpdatedListener {

    private BillingClient billingClient;
    private Activity activity;
    /**
     * Set true only by a successful setup, and false on a failed setup or a disconnection.
     * startServiceConnection uses it to skip reconnecting.
     */
    private boolean isServiceConnected;
    /**
     * Replaced by each startGooglePay call, so with two overlapping purchases only the later
     * listener hears results.
     */
    private GoogleBillingResultListener<List<Purchase>> payResultListener;

    /**
     * The client is built with pending purchases enabled, but it only starts connecting in
     * startServiceConnection.
     */
    public GoogleBillingManager(Activity context) {
        setLog("Creating Billing client. ");
        activity = context;
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
        setLog("Starting setup.");
    }

    /**
     * Answers synchronously with true when already connected, otherwise once setup finishes. A
     * disconnect only clears the flag and does not retry, so the next call starts a fresh
     * connection.
     */
    public void startServiceConnection(GoogleBillingResultListener<Boolean> listener) {
        if (isServiceConnected) {
            listener.success(isServiceConnected);
        } else {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    setLog("Setup finished. Response code: " + responseCode);
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        setLog("Google connected.");
                        isServiceConnected = true;
                        listener.success(isServiceConnected);
                    } else {
                        setLog("Google did not connected.");
                        isServiceConnected = false;
                        listener.error(responseCode, billingResult.getDebugMessage());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    isServiceConnected = false;
                }
            });

        }

    }

    /**
     * Looks up details for the SKU of each given purchase. A null listener ends the call silently,
     * and a null or empty list reports error code 0.
     */
    public void querySkuDetails(List<Purchase> items, GoogleBillingResultListener<List<SkuDetails>> listener) {
        if (listener == null) {
            return;
        }
        if (items == null || items.size() == 0) {
            listener.error(0, "purchase list is null");
            return;
        }

        List<String> skuList = new ArrayList<>();
        for (Purchase purchase : items) {
            skuList.add(purchase.getSku());
        }
        querySkuDetailsAsync(skuList, listener);
    }

    /**
     * Queries the given product ids as INAPP items. An OK response passes the details list through
     * unchanged; any other code goes to error with the debug message.
     */
    public void querySkuDetailsAsync(List<String> skuList, final GoogleBillingResultListener<List<SkuDetails>> listener) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                int resultCode = billingResult.getResponseCode();
                if (resultCode == BillingClient.BillingResponseCode.OK) {
                    listener.success(skuDetailsList);
                } else {
                    listener.error(resultCode, billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Attaches orderId to the purchase through setDeveloperId. The outcome reaches the listener
     * later through onPurchasesUpdated, not through this call.
     */
    public void startGooglePay(SkuDetails skuDetails, String orderId, GoogleBillingResultListener<List<Purchase>> listener) {
        payResultListener = listener;
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setDeveloperId(orderId)
                .setSkuDetails(skuDetails)
                .build();
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * Maps the response code to three outcomes. OK passes the purchase list, which is marked
     * nullable. USER_CANCELED gives a cancel error, and any other code gives an error carrying the
     * debug message. It relies on startGooglePay having set payResultListener first.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
        setLog("get google pay result.");
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            setLog("支付成功");
            payResultListener.success(list);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            setLog("取消支付");
            payResultListener.error(billingResult.getResponseCode(), "取消支付");
        } else {
            setLog("支付失败：" + billingResult.getDebugMessage());
            payResultListener.error(billingResult.getResponseCode(), " 支付失败：" + billingResult.getDebugMessage());
        }
    }

    /**
     * Acknowledges the purchase with orderId as its developer payload. An already acknowledged
     * purchase returns at once without calling the listener, so callers get no callback in that
     * case.
     */
    public void acknowledged(String orderId, Purchase purchase, final GoogleBillingResultListener<Boolean> listener) {
        if (purchase.isAcknowledged()) {
            return;
        }
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setDeveloperPayload(orderId)
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.success(true);
                } else {
                    listener.error(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Consumes the purchase by its token. On success the listener receives the token returned by
     * the client.
     */
    public void consumePurchase(Purchase purchase, final GoogleBillingResultListener<String> listener) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.success(outToken);
                } else {
                    listener.error(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Reads the client's INAPP purchases synchronously and splits them into two lists.
     * Acknowledged purchases, and unacknowledged ones with an empty order id (logged as
     * pre-registration items), go to the first list; the rest go to the second. For example, A
     * acknowledged, B unacknowledged with no order id and C unacknowledged with an id give
     * onSuccess([A, B], [C]). An OK result with no purchases calls onNoPurchase, and a failure
     * passes "code ,debug message" to onError.
     */
    public void queryPurchases(GoogleQueryListener queryListener) {

        boolean hasListener = queryListener != null;

        setLog("查询未消耗");
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        BillingResult billingResult = purchasesResult.getBillingResult();
        List<Purchase> purchaseHistoryRecordList = purchasesResult.getPurchasesList();

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            setLog("查询成功");
            if (purchaseHistoryRecordList == null
                    || purchaseHistoryRecordList.size() == 0) {
                setLog("无未消耗商品");
                if (hasListener) {
                    queryListener.onNoPurchase();
                }
            } else {
                setLog("未消耗商品数：" + purchaseHistoryRecordList.size());
                List<Purchase> acknowledge = new ArrayList<>();
                List<Purchase> unAcknowledge = new ArrayList<>();

                for (Purchase purchase : purchaseHistoryRecordList) {
                    if (purchase.isAcknowledged()) {
                        setLog("谷歌订单ID：" + purchase.getOrderId() + " --> 已绑定Id：" + purchase.getDeveloperPayload());
                        acknowledge.add(purchase);
                    } else {
                        if (TextUtils.isEmpty(purchase.getOrderId())) {
                            setLog("预注册商品！");
                            acknowledge.add(purchase);
                        } else {
                            unAcknowledge.add(purchase);
                        }

                    }

                }
                setLog("acknowledge：" + acknowledge.size());
                setLog("unAcknowledge：" + unAcknowledge.size());
                if (hasListener) {
                    queryListener.onSuccess(acknowledge, unAcknowledge);
                }
            }
        } else {
            setLog("查询失败：" + billingResult.getResponseCode());
            if (hasListener) {
                queryListener.onError(billingResult.getResponseCode() + " ," + billingResult.getDebugMessage());
            }
        }


    }

    /**
     * Ends the client connection if a client was built.
     */
    public void disconnect() {
        if (billingClient != null) {
            setLog("google play disconnect!");
            billingClient.endConnection();
        }
    }

    /**
     * All progress messages go through LogUtil.i.
     */
    private void setLog(String value) {
       LogUtil.i(value);
    }
}
