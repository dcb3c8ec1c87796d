/*
 * Wraps OneStore in-app billing through OneStorePayHelper for PayImpl. checkingAndTake connects
 * once and queries purchases that are not yet consumed. buy launches a new purchase.
 * purchaseServerCheck posts purchase data and signatures to the server, consumes only the
 * purchases whose ids the server returns, and then records pay events. PayImpl calls
 * checkingAndTake followed by purchaseServerCheck for leftover purchases, and buy followed by
 * purchaseServerCheck for new ones. isConnect caches the connection state; disconnection and the
 * remote, security and update-needed query errors clear it, so the next check reconnects.
 */
package com.dramerix.sdk.impl;

import android.app.Activity;

import com.dramerix.sdk.callback.HttpCallback;
import com.dramerix.sdk.http.WanRequestHelper;
import com.dramerix.sdk.onestore.OneStoreCheckListener;
import com.dramerix.sdk.onestore.OneStoreConsumeListener;
import com.dramerix.sdk.onestore.OneStorePayHelper;
import com.dramerix.sdk.onestore.OneStorePayListener;
import com.dramerix.sdk.onestore.OneStoreTakenListener;
import com.dramerix.sdk.utils.EventCountUtils;
import com.dramerix.sdk.utils.JsonUtils;
import com.dramerix.sdk.utils.LogUtil;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayOneStoreImpl {

    /**
     * Sent to the server as the pay type and compared against payType in PayImpl to choose the
     * OneStore branch.
     */
    public static final String PAY_TYPE = "onestore";

    private Activity context;
    private String payKey;
    /**
     * Cleared on disconnect and on the remote, security and update-needed query errors; a generic
     * IapResult error leaves it set.
     */
    private boolean isConnect = false;

    /**
     * Replaced on every checkingAndTake call, so only the latest caller receives results,
     * including a later disconnect reported through checkError.
     */
    private OneStoreCheckListener oneStoreCheckListener;

    /**
     * payKey is used only when connecting, so it must be valid before the first checkingAndTake.
     */
    public PayOneStoreImpl(Activity context, String payKey) {
        this.context = context;
        this.payKey = payKey;
    }

    public void checkingAndTake(OneStoreCheckListener listener) {
        oneStoreCheckListener = listener;
        // When already connected the query runs directly; otherwise it runs from onConnected once
        // the connection is made.
        if (isConnect) {
            LogUtil.i("one store has connected.");
            startChecking();
        } else {
            LogUtil.i("one store is connecting...");
            OneStorePayHelper.connect(context, payKey, new PurchaseClient.ServiceConnectionListener() {

                @Override
                public void onConnected() {
                    isConnect = true;
                    LogUtil.i("one store is connected.");
                    startChecking();
                }

                @Override
                public void onDisconnected() {
                    isConnect = false;
                    checkError("one store is disconnected.");
                }

                @Override
                public void onErrorNeedUpdateException() {
                    isConnect = false;
                    checkError("one store is errorNeedUpdateException.");
                }
            });
        }
    }

    private void startChecking() {
        LogUtil.i("one store UnTake purchase checking ...");
        OneStorePayHelper.search(context, new PurchaseClient.QueryPurchaseListener() {
            @Override
            public void onSuccess(List<PurchaseData> purchaseDataList, String s) {
                LogUtil.i("checking onSuccess... ");
                // An empty or null result is reported as an error ("no purchases"), so PayImpl
                // moves on to getOrder through its onError path.
                if (purchaseDataList == null || purchaseDataList.size() == 0) {
                    LogUtil.i("no purchases");
                    checkError("no purchases");
                } else {
                    checkSuccess(purchaseDataList);
                }
            }

            @Override
            public void onErrorRemoteException() {
                isConnect = false;
                checkError("checking onError, 无法连接ONE store服务");
            }

            @Override
            public void onErrorSecurityException() {
                isConnect = false;
                checkError("checking onError, 应用状态异常下请求支付");
            }

            @Override
            public void onErrorNeedUpdateException() {
                isConnect = false;
                checkError("checking onError, 需要更新ONE store客户端 ");
            }

            @Override
            public void onError(IapResult iapResult) {
                checkError("checking onError, " + iapResult.toString());
            }
        });
    }

    private void checkSuccess(List<PurchaseData> purchaseDataList) {
        if (oneStoreCheckListener != null) {
            oneStoreCheckListener.onSuccess(purchaseDataList);
        }
    }

    private void checkError(String error) {
        LogUtil.e(error);
        if (oneStoreCheckListener != null) {
            oneStoreCheckListener.onError(error);
        }
    }


    /**
     * Forwards the helper's result unchanged to storePayListener.
     */
    public void buy(Activity activity, String orderID, String skuId, String productName, OneStorePayListener storePayListener) {
        if (storePayListener == null) {
            LogUtil.e("OneStorePayListener is null");
        }
        OneStorePayHelper.buy(activity, orderID, skuId, productName, new OneStorePayListener() {
            @Override
            public void onSuccess(List<PurchaseData> purchaseData) {
                storePayListener.onSuccess(purchaseData);
            }

            @Override
            public void onError(String error) {
                storePayListener.onError(error);
            }
        });
    }

    /**
     * Reports through takenListener in every case except a null listener, which returns after
     * logging. An empty purchase list fails at once without any server request.
     */
    public void purchaseServerCheck(List<PurchaseData> purchaseDataList, OneStoreTakenListener takenListener) {
        if (takenListener == null) {
            LogUtil.e("OneStoreTakenListener is null.");
            return;
        }

        if (purchaseDataList == null || purchaseDataList.size() == 0) {
            takenListener.onError("purchases data is empty.");
            return;
        }

        LogUtil.i("purchases Sever Check...");
        // Non-null here because the list was checked non-empty above; it is also reused for the
        // failure log below.
        final String payInfo = getPayData(purchaseDataList);
        WanRequestHelper.getPayCallback(context, PAY_TYPE, payInfo, new HttpCallback() {
            @Override
            public void onHttpSuccess(String msg) {
                LogUtil.i("purchases Sever Check Success.");
                // The server response is read as a list of purchase id strings, one for each
                // purchase it accepted.
                List<String> checkStringArray = JsonUtils.getStringJSONArray(msg);
                LogUtil.i("purchases check success size :" + checkStringArray.size());

                if (checkStringArray.size() == 0) {
                    takenListener.onError("sever checking data is empty.");
                } else {
                    // 筛选出 token 对应的purchase数据
                    List<PurchaseData> takenList = new ArrayList<>();
                    // Keeps only purchases whose id the server returned. For example, with server
                    // ids ["A"] and purchases A and B, only A is consumed and B remains for a
                    // later check.
                    for (String checkStr : checkStringArray) {
                        for (PurchaseData purchaseData : purchaseDataList) {
                            if (checkStr.equals(purchaseData.getPurchaseId())) {
                                takenList.add(purchaseData);
                            }
                        }
                    }

                    LogUtil.i("purchases consume...");
                    OneStorePayHelper.consumeAsync(takenList, new OneStoreConsumeListener<List<PurchaseData>>() {
                        @Override
                        public void onSuccess(List<PurchaseData> list) {
                            LogUtil.i("purchases onSuccess...");
                            // A success with an empty consumed list is treated as an error.
                            if (list != null && list.size() != 0) {
                                // The caller is told of success before counting, so pay-event
                                // recording happens after PayImpl has already moved on.
                                takenListener.onSuccess();
                                LogUtil.i("counting...");
                                // Each map from the same server response carries purchase_id,
                                // currency and amount; a consumed purchase is counted once for
                                // each map whose purchase_id matches, and its order id comes from
                                // the purchase's developer payload.
                                List<Map<String, String>> countInfoList = JsonUtils.getPayCountInfo(msg);
                                // 筛选出消费完成的item信息
                                for (PurchaseData purchaseData : list) {

                                    for (Map<String, String> map : countInfoList) {
                                        String purchaseId = map.get("purchase_id");
                                        if (purchaseData.getPurchaseId().equals(purchaseId)) {
                                            String currencyCode = map.get("currency");
                                            String orderID = purchaseData.getDeveloperPayload();
                                            String amount = map.get("amount");
                                            EventCountUtils.paySuccess(amount, currencyCode, orderID);
                                            LogUtil.i("counted :" + orderID + "  currencyCode:" + currencyCode + "  amount：" + amount);
                                        }
                                    }
                                }
                            } else {
                                takenListener.onError("purchases onSuccess list is empty.");
                            }
                        }

                        @Override
                        public void onError(String error) {
                            LogUtil.i("purchases onError:" + error);

                            takenListener.onError(error);

                            // When consumption fails, the request payload and the error are
                            // uploaded as a log.
                            String log = "request:\n" + payInfo + "\nresult:\n" + error;
                            WanRequestHelper.uploadLog(context, log, null);
                        }
                    });
                }
            }

            @Override
            public void onHttpError(String msg) {
                takenListener.onError(msg);
            }
        });
    }

    /**
     * Returns null for a null or empty list; otherwise it returns a JSON array with one
     * {purchaseData, purchaseSignature} object per purchase. If a JSONException occurs, the array
     * built so far is returned.
     */
    private static String getPayData(List<PurchaseData> purchaseDataList) {
        String result = null;
        if (null != purchaseDataList && purchaseDataList.size() != 0) {
            JSONArray jsonArray = new JSONArray();
            try {
                for (PurchaseData data : purchaseDataList) {
                    JSONObject itemObject = new JSONObject();
                    itemObject.put("purchaseData", data.getPurchaseData());
                    itemObject.put("purchaseSignature", data.getSignature());
                    jsonArray.put(itemObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result = jsonArray.toString();
        }
        return result;
    }

}
