/*
 * Runs a Google Play purchase from start to finish. It connects the billing manager and looks up
 * the SKU for the product id. It then either settles a pending purchase passed in or launches the
 * purchase flow, and acknowledges the result. After that, queryAndConsume reconnects, lists owned
 * purchases and posts the acknowledged ones with their SKU details to the server's verify
 * endpoint. It consumes only the purchases whose tokens the server returns, and records a
 * pay-success event for each one consumed. Every step is an asynchronous callback nested in the
 * one before, and one GoogleBillingManager built in the constructor serves all calls until
 * disconnect.
 */
package com.dramerix.sdk.googlepay;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.dramerix.sdk.callback.HttpCallback;
import com.dramerix.sdk.http.WanRequestHelper;
import com.dramerix.sdk.utils.EventCountUtils;
import com.dramerix.sdk.utils.JsonUtils;
import com.dramerix.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Describe : 谷歌支付工具
 */
public class GooglePayUtils {
    /**
     * Shared by googlePay, queryAndConsume and consume, so connection, query and consume calls all
     * go through the same billing client.
     */
    private GoogleBillingManager billingManager;
    /**
     * 支付方式
     */
    public final static String PAY_TYPE = "google";

    /**
     * Used as the context for the server verification request and for the failure log upload in
     * queryAndConsume.
     */
    private Activity activity;

    public GooglePayUtils(Activity activity) {
        this.activity = activity;
        // The manager is created once per GooglePayUtils, so each instance owns its own billing
        // connection.
        billingManager = new GoogleBillingManager(activity);
    }

    private void setLog(String msg) {
        LogUtil.i(msg);
    }

    /**
     * 谷歌支付
     *
     * @param productId    商品id
     * @param orderId      订单id
     * @param unTake       未消耗的
     * @param payListener 监听
     */
    public void googlePay(final String productId, final String orderId, final Purchase unTake, final GooglePayListener payListener) {
        //开始
        setLog("google pay start.");
        setLog("productId：" + productId);
        setLog("check connect");
        // Each pay call goes through startServiceConnection first. Only its success path goes on
        // to the SKU query; a connection failure ends the flow with the message prefixed and no
        // further calls.
        billingManager.startServiceConnection(new GoogleBillingResultListener<Boolean>() {
            @Override
            public void success(Boolean aBoolean) {
                setLog("google pay connected");
                // The SKU query takes a list, so the single product id is wrapped in a one-element
                // list.
                final List<String> skus = new ArrayList<>();
                skus.add(productId);
                setLog("search sku details.");
                billingManager.querySkuDetailsAsync(skus, new GoogleBillingResultListener<List<SkuDetails>>() {
                    @Override
                    public void success(final List<SkuDetails> skuDetails) {
                        setLog("search success, size: " + skuDetails.size());
                        // One id was queried, so only the first returned detail is used for both
                        // branches below.
                        final SkuDetails details = skuDetails.get(0);
                        // When a pending purchase is passed in, no new purchase flow is launched.
                        // The pending purchase is acknowledged and consumed under this call's
                        // orderId, using the details of the product requested now.
                        if (unTake != null) {
                            setLog("Sku already own");
                            //之前存在未消耗的商品，首先进行消耗操作防止商品积压。
                            //TODO 这里的SKU对象要注意，这边用的是当次支付的商品的查询出的SKU数据进行确认和消耗
                            acknowledgedAndTake(orderId, unTake, details, payListener);
                        } else {
                            setLog("request google pay.");
                            // The billing flow is tied to orderId. On success, only the first
                            // purchase in the returned list is acknowledged and consumed.
                            billingManager.startGooglePay(details, orderId, new GoogleBillingResultListener<List<Purchase>>() {

                                @Override
                                public void success(List<Purchase> purchaseList) {
                                    acknowledgedAndTake(orderId, purchaseList.get(0), details, payListener);
                                }

                                @Override
                                public void error(int code, String msg) {
                                    // Code and message are joined into one string, because
                                    // GooglePayListener.onError takes only text.
                                    payListener.onError(code + "，" + msg);
                                }
                            });
                        }
                    }

                    @Override
                    public void error(int code, String msg) {
                        payListener.onError(code + "，" + msg);
                    }
                });
            }

            @Override
            public void error(int code, String msg) {
                payListener.onError("连接谷歌失败：" + msg);
            }
        });

    }

    /**
     * Acknowledges the purchase under orderId, then runs queryAndConsume so that the server
     * verifies and consumes it. The pay listener's success receives the first acknowledged
     * purchase from that fresh query, not the purchase argument itself. The skuDetail argument is
     * not read here.
     */
    private void acknowledgedAndTake(String orderId, Purchase purchase, SkuDetails skuDetail, final GooglePayListener payListener) {
        setLog("acknowledge...");
        // A null listener is allowed. Every callback below checks this flag before reporting.
        final boolean hasListener = payListener != null;
        billingManager.acknowledged(orderId, purchase, new GoogleBillingResultListener<Boolean>() {
            @Override
            public void success(Boolean aBoolean) {
                setLog("acknowledge success");
                queryAndConsume(new GoogleQueryListener() {
                    @Override
                    public void onSuccess(List<Purchase> acknowledgedPurchases, List<Purchase> unAcknowledgedPurchases) {
                        if (hasListener) {
                            // queryAndConsume reports success both when the server verified some
                            // purchases and when it verified none. Consumption is only started,
                            // not finished, when this runs, so reaching here does not show the
                            // purchase was consumed.
                            payListener.onSuccess(acknowledgedPurchases.get(0));
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        if (hasListener) {
                            payListener.onError(msg);
                        }
                    }

                    @Override
                    public void onNoPurchase() {
                        if (hasListener) {
                            // For the pay flow, finding no purchase after acknowledging counts as
                            // a failure.
                            payListener.onError("onNoPurchase");
                        }
                    }
                });
            }

            @Override
            public void error(int code, String msg) {
                // Code and message are concatenated without a separator, both in the log and in
                // the listener message.
                setLog("acknowledge error: " + code + msg);
                if (hasListener) {
                    payListener.onError(code + msg);
                }
            }
        });
    }

    /**
     * 查询未消耗的商品，并消耗
     */
    public void queryAndConsume(final GoogleQueryListener queryListener) {
        // Public entry point with a nullable listener. It reconnects on its own, so it does not
        // depend on an earlier googlePay call having connected.
        final boolean hasListener = queryListener != null;
        setLog("查询未消耗商品.");
        billingManager.startServiceConnection(new GoogleBillingResultListener<Boolean>() {
            @Override
            public void success(Boolean aBoolean) {
                billingManager.queryPurchases(new GoogleQueryListener() {
                    @Override
                    public void onSuccess(final List<Purchase> acknowledgedPurchases, final List<Purchase> unAcknowledgedPurchases) {
                        // With no acknowledged purchases there is nothing to verify. Both lists
                        // are passed straight through without contacting the server.
                        if (acknowledgedPurchases.size() == 0) {
                            //goodsNotOwned
                            if(hasListener) {
                                queryListener.onSuccess(acknowledgedPurchases, unAcknowledgedPurchases);
                            }
                        } else {
                            //goodsAlreadyOwned
                            setLog("获取商品详情...");
                            // SKU details for the acknowledged purchases are needed to build the
                            // verification payload sent to the server.
                            billingManager.querySkuDetails(acknowledgedPurchases, new GoogleBillingResultListener<List<SkuDetails>>() {
                                @Override
                                public void success(List<SkuDetails> skuDetails) {
                                    setLog("获取成功.");
                                    setLog("商品校验..");
                                    //传给服务器信息
                                    final String data = JsonUtils.getPayData(acknowledgedPurchases, skuDetails);
                                    //开始校验
                                    WanRequestHelper.getPayCallback(activity, PAY_TYPE, data, new HttpCallback() {
                                        @Override
                                        public void onHttpSuccess(String result) {
                                            // The server replies with a JSON array of purchase
                                            // tokens it accepted.
                                            setLog("checking Success...");
                                            //校验成功回调 （校验订单）
                                            final List<String> okList = JsonUtils.getStringJSONArray(result);
                                            setLog("The number of checked list is :" + okList.size());
                                            // Only local purchases whose tokens the server
                                            // returned are kept. For example, local purchases A, B
                                            // and C with a reply of ["B"] leave only B to consume.
                                            final List<Purchase> okPurchase = getCheckedPurchases(okList, acknowledgedPurchases);
                                            setLog("The number of  corrected is: " + okPurchase.size());
                                            setLog("校验成功：" + okPurchase.size());
                                            // When the server accepted none, nothing is consumed,
                                            // but the query still reports success with the full
                                            // lists.
                                            if (okPurchase.size() == 0) {
                                                if(hasListener) {
                                                    queryListener.onSuccess(acknowledgedPurchases, unAcknowledgedPurchases);
                                                }
                                            } else {
                                                setLog("start taking...");
                                                // The raw server result is passed along so that each
                                                // consumed purchase can later look up its amount and
                                                // currency by token. consume is asynchronous, so the
                                                // listener below is called before any consumption
                                                // completes.
                                                consume(okPurchase, result);
                                                if (hasListener) {
                                                    queryListener.onSuccess(acknowledgedPurchases, unAcknowledgedPurchases);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onHttpError(String msg) {
                                            if (hasListener) {
                                                // The listener is told first; the failed request
                                                // payload and server message are then logged and
                                                // uploaded for diagnosis.
                                                queryListener.onError("服务器校验失败：" + msg);
                                            }
                                            setLog("服务器校验失败：" + msg);
                                            // The log pairs what was sent with the error text and
                                            // is uploaded without a callback.
                                            String str = "request:\n" + data + "\nresult:\n" + msg;
                                            WanRequestHelper.uploadLog(activity, str, null);
                                        }
                                    });
                                }

                                @Override
                                public void error(int code, String msg) {
                                    if (hasListener) {
                                        queryListener.onError(msg);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        if (hasListener) {
                            queryListener.onError(msg);
                        }
                    }

                    @Override
                    public void onNoPurchase() {
                        if (hasListener) {
                            queryListener.onNoPurchase();
                        }
                    }
                });
            }

            @Override
            public void error(int code, String msg) {
                if (hasListener) {
                    queryListener.onError(msg);
                }
            }
        });
    }

    /**
     * 消耗商品
     *
     * @param purchaseList 订单
     */
    private void consume(List<Purchase> purchaseList, final String data) {
        // Each purchase is consumed on its own. A failure is only logged: it does not stop the
        // rest and is not reported to any listener.
        for (int i = 0; i < purchaseList.size(); i++) {
            final Purchase conPurchase = purchaseList.get(i);
            setLog("taking:" + conPurchase.getDeveloperPayload());
            billingManager.consumePurchase(conPurchase, new GoogleBillingResultListener<String>() {
                @Override
                public void success(String token) {
                    setLog("taking finish");
                    //消耗成功 统计支付数据
                    List<Map<String, String>> okMap = JsonUtils.getPayCountInfo(data);
                    countPaySuccess(conPurchase,okMap);
                }

                @Override
                public void error(int code, String msg) {
                    setLog("taking error:" + msg);
                }
            });
        }
    }

    /**
     * 统计付款成功
     *
     * @param takenPurchase
     */
    private void countPaySuccess(final Purchase takenPurchase, List<Map<String, String>> okMap) {
        LogUtil.i("counting...");
        // Scans every entry, so each entry whose purchaseToken equals this purchase's token
        // triggers one pay-success event. Two matching entries count the payment twice. The order
        // id comes from the purchase's developer payload, and amount and currency come from the
        // server entry.
        for (int i = 0; i < okMap.size(); i++) {
            final String token = takenPurchase.getPurchaseToken();
            if (okMap.get(i).get("purchaseToken").equals(token)) {
                String currencyCode = okMap.get(i).get("currency");
                String orderId = takenPurchase.getDeveloperPayload();
                String amount = okMap.get(i).get("amount");
                //统计回调
                EventCountUtils.paySuccess(amount,currencyCode, orderId);
                LogUtil.i("counted :" + orderId+"  currencyCode:"+currencyCode+"  amount："+amount);
            }
        }
    }

    /**
     * 获取真正的纠错订单
     *
     * @param okList    排好序的数据
     * @param purchases 要纠错的数据集合
     * @return 排好序的传递数据
     */
    private List<Purchase> getCheckedPurchases(List<String> okList, List<Purchase> purchases) {
        // The result follows the order of the server's token list. For example, okList [t2, t1]
        // against purchases [p1(t1), p2(t2)] gives [p2, p1]. Tokens with no local match are
        // skipped, and a token listed twice adds its purchase twice.
        final List<Purchase> okPurchase = new ArrayList<>();
        if (okList.size() == 0) {
            setLog("server callback token list size is 0");
        } else {
            for (String token : okList) {
                for (Purchase purchase : purchases) {
                    if (token.equals(purchase.getPurchaseToken())) {
                        okPurchase.add(purchase);
                    }
                }
            }
        }
        return okPurchase;
    }

    /**
     * 释放连接对象
     */
    public void disconnect() {
        // Releases the shared billing connection. The null check guards the call even though the
        // constructor always sets the manager.
        if (billingManager != null) {
            billingManager.disconnect();
        }
    }
}
