/*
 * Runs an in-app purchase through either Google Play billing (GooglePayUtils) or OneStore
 * (PayOneStoreImpl), chosen by the static storeType. User purchases (pay) and the periodic timer
 * both enter startPay. For OneStore, startPay makes sure a pay key is cached. checkPayInfo then
 * settles leftover purchases, and getOrder asks the server for an order before launching the store
 * purchase. actionType is the shared state: "login" for background timer checks (no dialog, no
 * order, errors only logged), "order"/"pay" while a user purchase runs, and "pay_finish"
 * afterwards. The timer only starts a new check in the "login" and "pay_finish" states. Results
 * reach the PayCallback, and the progress dialog is dismissed first.
 */
package com.dramerix.sdk.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.dramerix.sdk.bean.PayInfo;
import com.dramerix.sdk.callback.HttpCallback;
import com.dramerix.sdk.callback.PayCallback;
import com.dramerix.sdk.googlepay.GooglePayListener;
import com.dramerix.sdk.googlepay.GooglePayUtils;
import com.dramerix.sdk.googlepay.GoogleQueryListener;
import com.dramerix.sdk.http.WanRequestHelper;
import com.dramerix.sdk.onestore.OneStoreCheckListener;
import com.dramerix.sdk.onestore.OneStorePayListener;
import com.dramerix.sdk.onestore.OneStoreTakenListener;
import com.dramerix.sdk.utils.JsonUtils;
import com.dramerix.sdk.utils.LogUtil;
import com.dramerix.sdk.utils.SpUtil;
import com.onestore.iap.api.PurchaseData;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PayImpl {

    /**
     * The static instance keeps the Activity passed to the first getInstance call; clearCache
     * drops it so a new Activity can be used.
     */
    @SuppressLint("StaticFieldLeak")
    private static PayImpl instance = null;

    private static final String ACTION_PAY_FINISH = "pay_finish";
    private static final String ACTION_PAY = "pay";
    private static final String ACTION_LOGIN_PAY = "login";
    private static final String ACTION_GET_ORDER = "order";
    /**
     * Starts in "login" so the first timer run is treated as a silent background check rather than
     * a user purchase.
     */
    private String actionType = ACTION_LOGIN_PAY;

    /**
     * With this store type startPay returns at once and no callback is invoked.
     */
    private static final int STORE_TYPE_DEFAULT = 1;

    // 默认的收费商店类型
    private static final int STORE_TYPE_GOOGLE = 3;

    // OneStore收费商店类型
    private static final int STORE_TYPE_ONESTORE = 5;
    private Activity context;

    private PayCallback payCallback;

    /**
     * Static, so it survives clearCache and applies to the next instance; startPay reads it on
     * every run.
     */
    private static int storeType = STORE_TYPE_GOOGLE;
    /**
     * Static and exposed through getPayType; startPay sets it before getPayKey and checkPayInfo,
     * which both branch on it.
     */
    private static String payType = GooglePayUtils.PAY_TYPE;

    private ProgressDialog dialog;

    /**
     * Handle of the periodic check, kept so cancelTimerTask can stop it.
     */
    private ScheduledFuture future;
    /**
     * Single-thread executor created on the first startTimerTask and kept until destroyTimerTask.
     */
    private ScheduledExecutorService fqTimer;

    /**
     * Created on the first OneStore checkPayInfo with the payKey of that moment and reused
     * afterwards.
     */
    private PayOneStoreImpl oneStorePayImpl;
    private GooglePayUtils googlePayUtils;
    /**
     * Unacknowledged purchases from the last Google query; googlePay looks in it for one matching
     * the product being bought, and it is set to null when the query fails or finds nothing.
     */
    private List<Purchase> unAcknowledged;
    private PayInfo payInfo;
    private String payKey;


    private PayImpl(Activity context) {
        this.context = context;
    }

    public static String getPayType() {
        return payType;
    }

    /**
     * Not synchronized. The context argument is ignored once an instance exists, until clearCache
     * resets it.
     */
    public static PayImpl getInstance(Activity context) {
        if (instance == null) {
            instance = new PayImpl(context);
        }
        return instance;
    }

    public void setStoreType(int storeType) {
        PayImpl.storeType = storeType;
    }

    /**
     * 创建订单以开始支付
     */
    public void pay(PayInfo payInfo, PayCallback payCallback) {
        // Setting the action to "order" makes startPay show the dialog and lets getOrder actually
        // request an order.
        this.payCallback = payCallback;
        this.payInfo = payInfo;
        actionType = ACTION_GET_ORDER;
        LogUtil.i(payInfo.toString());
        startPay();
    }

    /**
     * 定时检测未完成的购买
     */
    private void loginCheckAndPay() {
        // Re-runs the same store flow in "login" mode, so only the leftover-purchase check happens
        // and failures stay silent.
        actionType = ACTION_LOGIN_PAY;
        startPay();
    }

    private void startPay() {
        LogUtil.i("start paying...");

        if (storeType == STORE_TYPE_DEFAULT) {
            LogUtil.i("off line pay");
            return;
        }

        // Only user-started flows show the progress dialog; timer runs stay invisible.
        if (!actionType.equals(ACTION_LOGIN_PAY)) {
            dialogShow();
        }
        // oneStore支付
        if (storeType == STORE_TYPE_ONESTORE) {
            payType = PayOneStoreImpl.PAY_TYPE;
            LogUtil.i("current type: " + payType);

            // The key is cached in SpUtil, so the server is only asked when nothing is stored yet.
            payKey = SpUtil.getPayKey();
            if (TextUtils.isEmpty(payKey)) {
                LogUtil.e("pay key is null.");
                getPayKey();
            } else {
                // key不为空直接检查
                LogUtil.e("pay key is not null.");
                checkPayInfo();
            }

        } else {
            // google支付
            if (googlePayUtils == null) {
                googlePayUtils = new GooglePayUtils(context);
            }
            payType = GooglePayUtils.PAY_TYPE;
            LogUtil.i("current type: " + payType);
            checkPayInfo();
        }
    }

    /**
     * The response field read depends on payType, so payType must be set before this request.
     */
    private void getPayKey() {
        LogUtil.i("getting pay key...");
        WanRequestHelper.getPayKey(context, payType, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                // The response field depends on the store: "google_pay_key" by default and
                // "one_store_key" for OneStore.
                String keyString = "google_pay_key";
                if (payType.equals(PayOneStoreImpl.PAY_TYPE)) {
                    keyString = "one_store_key";
                }

                String key = JsonUtils.getStringValue(data, keyString);
                if (TextUtils.isEmpty(key)) {
                    // In "login" mode payError only logs, so a timer run with no key ends here
                    // without informing the caller.
                    payError("sever return pay key is null!!");
                } else {
                    SpUtil.setPayKey(key);
                    payKey = key;
                    LogUtil.i("get pay key success");
                    checkPayInfo();
                }
            }

            @Override
            public void onHttpError(String error) {
                payError("get pay key error:" + error);
            }
        });
    }

    /**
     * Settles leftover purchases before a new order is made. Every branch, success or failure,
     * continues to getOrder, so a failed check never blocks a purchase.
     */
    private void checkPayInfo() {

        if (payType.equals(PayOneStoreImpl.PAY_TYPE)) {

            if (oneStorePayImpl == null) {
                oneStorePayImpl = new PayOneStoreImpl(context, payKey);
            }

            oneStorePayImpl.checkingAndTake(new OneStoreCheckListener() {
                @Override
                public void onSuccess(List<PurchaseData> purchaseDataList) {
                    // Leftover OneStore purchases are sent for server verification and consumption
                    // before the order step.
                    oneStorePayImpl.purchaseServerCheck(purchaseDataList, new OneStoreTakenListener() {
                        @Override
                        public void onSuccess() {
                            getOrder();
                        }

                        @Override
                        public void onError(String error) {
                            getOrder();
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    getOrder();
                }
            });

        } else {

            googlePayUtils.queryAndConsume(new GoogleQueryListener() {
                @Override
                public void onSuccess(List<Purchase> acknowledgedPurchases, List<Purchase> unAcknowledgedPurchases) {
                    // Kept so googlePay can pass a matching unacknowledged purchase to
                    // GooglePayUtils instead of starting a second one.
                    unAcknowledged = unAcknowledgedPurchases;
                    getOrder();
                }

                @Override
                public void onError(String error) {
                    unAcknowledged = null;
                    getOrder();
                }

                @Override
                public void onNoPurchase() {
                    unAcknowledged = null;
                    getOrder();
                }
            });
        }
    }

    /**
     * 创建订单
     */
    private void getOrder() {
        // In "login" mode nothing happens here, so a timer run ends once the leftover check is
        // done.
        if (!actionType.equals(ACTION_LOGIN_PAY)) {
            LogUtil.i("getting order...");
            WanRequestHelper.getOrder(context, payInfo, new HttpCallback() {
                @Override
                public void onHttpSuccess(String data) {
                    JsonUtils.getStringValue(data, "cut");
                    String orderId = JsonUtils.getStringValue(data, "order_id");
                    JsonUtils.getStringValue(data, "pay_url");
                    String productId = JsonUtils.getStringValue(data, "product_id");
                    LogUtil.i("getting order success.");
                    LogUtil.i("orderId :" + orderId);
                    LogUtil.i("productId :" + productId);

                    // The dialog is closed before the store's own purchase screen opens.
                    dialogDismiss();

                    if (payType.equals(PayOneStoreImpl.PAY_TYPE)) {
                        oneStorePay(orderId, productId);
                    } else {
                        googlePay(orderId, productId);
                    }
                }

                @Override
                public void onHttpError(String msg) {
                    LogUtil.i("getting order onHttpError :" + msg);
                    payError(msg);
                }
            });
        }
    }


    private void googlePay(String orderId, String productId) {
        // Marks a purchase as in progress, so timer ticks log "busy" instead of starting a check
        // until paySuccess or payError sets "pay_finish".
        actionType = ACTION_PAY;
        // 有没有未完成的订单
        Purchase unAcknowledgedPurchase = null;
        if (unAcknowledged != null && unAcknowledged.size() > 0) {

            // If several unacknowledged purchases share the product id, the last one in the list
            // is used; null is passed when none match.
            for (Purchase purchase : unAcknowledged) {
                if (!purchase.isAcknowledged() && purchase.getSku().equals(productId)) {
                    unAcknowledgedPurchase = purchase;
                }
            }
        }

        googlePayUtils.googlePay(productId, orderId, unAcknowledgedPurchase, new GooglePayListener() {
            @Override
            public void onSuccess(Purchase info) {
                paySuccess();
            }

            @Override
            public void onError(String error) {
                payError(error);
            }
        });

    }

    private void oneStorePay(String orderId, String productId) {
        // The product name shown in the OneStore flow comes from the PayInfo given to pay.
        oneStorePayImpl.buy(context, orderId, productId, payInfo.getProductName(), new OneStorePayListener() {

            @Override
            public void onSuccess(List<PurchaseData> purchaseData) {

                // A new OneStore purchase counts as successful only after server verification and
                // consumption succeed.
                oneStorePayImpl.purchaseServerCheck(purchaseData, new OneStoreTakenListener() {
                    @Override
                    public void onSuccess() {
                        paySuccess();
                    }

                    @Override
                    public void onError(String error) {
                        payError(error);
                    }
                });
            }

            @Override
            public void onError(String error) {
                payError(error);
            }
        });
    }

    /**
     * Skipped when the Activity is already destroyed. The dialog is built once per instance,
     * cannot be cancelled by the user, and is reused across purchases.
     */
    private void dialogShow() {
        if (!context.isDestroyed()) {
            if (dialog == null) {
                dialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    private void dialogDismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * Sets "pay_finish" so the next timer tick may run a check again.
     */
    public void paySuccess() {
        actionType = ACTION_PAY_FINISH;

        dialogDismiss();

        if (payCallback != null) {
            payCallback.onSuccess();
        }
    }

    /**
     * In "login" mode the error is only logged: actionType stays "login", the dialog is untouched
     * and the callback is not called.
     */
    public void payError(String error) {
        LogUtil.e(error);
        if (!actionType.equals(ACTION_LOGIN_PAY)) {
            actionType = ACTION_PAY_FINISH;

            dialogDismiss();

            if (payCallback != null) {
                payCallback.onError(error);
            }
        }
    }

    /**
     * Disconnects the Google client and drops the singleton. storeType and payType are static and
     * keep their values for the next instance.
     */
    public void clearCache() {
        if (googlePayUtils != null) {
            googlePayUtils.disconnect();
        }
        instance = null;
    }

    /**
     * cancel(true) also interrupts a run in progress; the executor stays alive, so startTimerTask
     * can schedule again.
     */
    public void cancelTimerTask() {
        if (future != null) {
            LogUtil.i("stop timeTask!");
            future.cancel(true);
        }
    }


    /**
     * Only Google and OneStore store types get a timer. The first check runs immediately, and each
     * later one starts 180 seconds after the previous run finishes.
     */
    public void startTimerTask() {

        if (storeType == STORE_TYPE_ONESTORE || storeType == STORE_TYPE_GOOGLE) {

            LogUtil.i("open timeTask!");
            if (fqTimer == null) {
                fqTimer = new ScheduledThreadPoolExecutor(1);
            }

            future = fqTimer.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i("timeTask begin!");
                    // Runs on the executor thread. Because this path uses "login" mode, it never
                    // touches the progress dialog.
                    if (actionType.equals(ACTION_LOGIN_PAY) || actionType.equals(ACTION_PAY_FINISH)) {
                        loginCheckAndPay();
                    } else {
                        LogUtil.i("busy type, return!");
                    }
                }
            }, 0, 180, TimeUnit.SECONDS);
        }
    }

    /**
     * After shutdownNow the field is cleared, so a later startTimerTask builds a fresh executor.
     */
    public void destroyTimerTask() {

        cancelTimerTask();
        if (fqTimer != null) {
            fqTimer.shutdownNow();
            fqTimer = null;
        }
    }
}
