/*
 * Wraps the ONE store IAP PurchaseClient in static methods that share one static client. connect
 * must run first: it checks its arguments, terminates any earlier client, then creates and
 * connects a new one. search, buy, consumeAsync, isBillingSupport and onActivityResult call that
 * client directly, so they depend on connect having run. buy starts the purchase flow, and its
 * result arrives through the host activity's onActivityResult, which must forward here so that
 * handlePurchaseData can fire the flow listener. Purchases are then consumed singly or as a list,
 * and the list form collects the results for each item before it reports.
 */
package com.dramerix.sdk.onestore;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dramerix.sdk.utils.LogUtil;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.util.ArrayList;
import java.util.List;

public class OneStorePayHelper {

    /**
     * Set only by connect; every other method uses it as it is.
     */
    private static PurchaseClient purchaseClient;
    /**
     * API version passed to every PurchaseClient call made here.
     */
    private static final int IAP_API_VERSION = 5;
    /**
     * Request code for the purchase screen; onActivityResult reacts only to this code, so the host
     * must pass it through unchanged.
     */
    private static final int PURCHASE_REQUEST_CODE = 1000;
    private static final String TAG = "OneStorePayHelper";


    /**
     * 初始化客户端
     *
     * @param context
     * @param publicKey 必须参数
     * @param connectionListener
     */
    public static PurchaseClient connect(Activity context, String publicKey, PurchaseClient.ServiceConnectionListener connectionListener) {
        if (context == null) {
            LogUtil.e(TAG + " connect fail : context is null!");
            return null;
        }

        if (TextUtils.isEmpty(publicKey)) {
            LogUtil.e(TAG + " connect fail : publicKey is empty!");
            return null;
        }

        if (connectionListener == null) {
            LogUtil.e(TAG + " connect fail : connectionListener is null!");
            return null;
        }

        // A client from an earlier connect is terminated before it is replaced.
        if(purchaseClient != null) {
            disConnect();
        }

        purchaseClient = new PurchaseClient(context, publicKey);
        purchaseClient.connect(connectionListener);

        // Returns null after logging when any argument is invalid; the outcome of the connection
        // itself arrives through connectionListener.
        return purchaseClient;
    }

    public static void disConnect() {
        if (purchaseClient == null) {
            LogUtil.i("PurchaseClient is not initialized");
            return;
        }

        // Terminates the current client, but the reference stays set.
        purchaseClient.terminate();
    }

    /**
     * 查询历史支付订单
     *
     * @param context
     */
    public static void search(Activity context, PurchaseClient.QueryPurchaseListener mQueryPurchaseListener) {

        // Queries only in-app product purchases, and the result goes to the given listener.
        String productType = IapEnum.ProductType.IN_APP.getType();
        purchaseClient.queryPurchasesAsync(IAP_API_VERSION, productType, mQueryPurchaseListener);
    }

    /**
     * 发起购买
     *
     * @param context
     * @param orderID
     * @param productId
     * @param productName
     */
    public static void buy(Activity context,String orderID, String productId, String productName,
                           OneStorePayListener storePayListener) {
        // With no listener there is nowhere to report, so this case is only logged; every later
        // validation failure goes to the listener's onError.
        if(storePayListener == null){
            LogUtil.e( "OneStorePayListener is null.");
            return;
        }

        if(context == null){
            storePayListener.onError( "context is null.");
            return;
        }

        if(TextUtils.isEmpty(orderID)){
            storePayListener.onError( "orderID is empty.");
            return;
        }

        if(TextUtils.isEmpty(productId)){
            storePayListener.onError( "productId is empty.");
            return;
        }

        if(TextUtils.isEmpty(productName)){
            storePayListener.onError( "productName is empty.");
            return;
        }

        // Adapts the SDK flow callbacks: a successful purchase is wrapped in a one-item list, and
        // each error variant becomes a message string.
        PurchaseClient.PurchaseFlowListener mPurchaseFlowListener = new PurchaseClient.PurchaseFlowListener() {

            @Override
            public void onSuccess(PurchaseData purchaseData) {

                List<PurchaseData> purchaseDataList = new ArrayList<>();
                purchaseDataList.add(purchaseData);
                storePayListener.onSuccess(purchaseDataList);
            }

            @Override
            public void onError(IapResult result) {

                storePayListener.onError(result.toString());
            }

            @Override
            public void onErrorRemoteException() {

                storePayListener.onError("无法连接ONE store服务");
            }

            @Override
            public void onErrorSecurityException() {

                storePayListener.onError("应用状态异常下请求支付");
            }

            @Override
            public void onErrorNeedUpdateException() {

                storePayListener.onError("需要更新ONE store客户端");
            }
        };

        String productType = IapEnum.ProductType.IN_APP.getType();
        // success or fail result called at onActivityResult => handlePurchaseData
        purchaseClient.launchPurchaseFlowAsync
                (IAP_API_VERSION, context, PURCHASE_REQUEST_CODE, productId, productName,
                        productType, orderID, "", false, mPurchaseFlowListener);
    }

    /**
     * Activity onActivityResult()
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only PURCHASE_REQUEST_CODE is handled, and other codes are ignored. On RESULT_OK the
        // intent goes to handlePurchaseData, which delivers the outcome to the flow listener
        // registered in buy. Any other result code is logged as a cancel, and this method itself
        // reports nothing to the buy listener.
        switch (requestCode) {

            case PURCHASE_REQUEST_CODE:

                if (resultCode == Activity.RESULT_OK) {

                    // 返回成功
                    boolean isSuccess = purchaseClient.handlePurchaseData(data);
                    // A false return is only logged here.
                    if (!isSuccess) {

                        // 无效的购买数据
                        LogUtil.e( "onActivityResult handlePurchaseData false ");


                    }

                } else {
                    // 用户取消
                    LogUtil.e( "onActivityResult user canceled");
                }

                break;
        }
    }

    /**
     * 消耗多个订单
     *
     * @param purchaseDataList 购买订单列表
     */
    public static void consumeAsync(List<PurchaseData> purchaseDataList,final OneStoreConsumeListener<List<PurchaseData>> oneStoreConsumeListener) {


        // A null or empty list is reported as an error at once, and nothing is consumed.
        if (purchaseDataList == null || purchaseDataList.size() == 0) {

            LogUtil.e( "purchase is null");

            if(oneStoreConsumeListener != null) {
                oneStoreConsumeListener.onError( "purchase is null");
            }

            return;
        }

        // Collects each consumed purchase, and the outer onSuccess fires once its size reaches the
        // input size. For example, three purchases give success only after the third item
        // succeeds. Each failing item forwards its own onError, so the outer listener can receive
        // several errors and then never receive onSuccess.
        final List<PurchaseData> purchaseTaken = new ArrayList<>();

        final OneStoreConsumeListener<PurchaseData> consumeListener = new OneStoreConsumeListener<PurchaseData>() {

            @Override
            public void onSuccess(PurchaseData purchaseData) {

                purchaseTaken.add(purchaseData);
                if (purchaseTaken.size() == purchaseDataList.size()) {

                    if(oneStoreConsumeListener != null) {
                        oneStoreConsumeListener.onSuccess(purchaseTaken);
                    }else{
                        LogUtil.e("OneStoreConsumeListener is null");
                    }
                }
            }

            @Override
            public void onError(String msg) {

                if(oneStoreConsumeListener != null) {

                    oneStoreConsumeListener.onError(msg);
                }
            }
        };

        // Every item goes through the single-item overload, so the order of purchaseTaken follows
        // the order of the callbacks and not the input order.
        for (PurchaseData purchase : purchaseDataList) {

            consumeAsync(purchase, consumeListener);
        }


    }

    /**
     * 消耗单个订单
     *
     * @param purchaseData 购买订单
     */
    public static void consumeAsync(PurchaseData purchaseData,
                                    final OneStoreConsumeListener<PurchaseData> oneStoreConsumeListener) {

        // Maps each SDK failure variant to a prefixed message; with a null listener, every outcome
        // is dropped silently.
        PurchaseClient.ConsumeListener mConsumeListener = new PurchaseClient.ConsumeListener() {
            @Override
            public void onSuccess(PurchaseData purchaseData) {

                if(oneStoreConsumeListener !=null){
                    oneStoreConsumeListener.onSuccess(purchaseData);
                }
            }

            @Override
            public void onErrorRemoteException() {

                if(oneStoreConsumeListener !=null) {
                    oneStoreConsumeListener.onError("consumeAsync onError, 无法连接ONE store服务");
                }

            }

            @Override
            public void onErrorSecurityException() {

                if(oneStoreConsumeListener !=null) {
                    oneStoreConsumeListener.onError("consumeAsync onError, 应用状态异常下请求支付");
                }

            }

            @Override
            public void onErrorNeedUpdateException() {

                if(oneStoreConsumeListener !=null) {
                    oneStoreConsumeListener.onError("consumeAsync onError, 需要更新ONE store客户端 ");
                }

            }

            @Override
            public void onError(IapResult result) {
                if(oneStoreConsumeListener !=null) {
                    oneStoreConsumeListener.onError("consumeAsync onError, " + result.toString());
                }

            }
        };

        purchaseClient.consumeAsync(IAP_API_VERSION, purchaseData, mConsumeListener);
    }


    /**
     * Only logs whether billing is supported; neither success nor failure is returned to the
     * caller or forwarded.
     */
    public static void isBillingSupport(){

        PurchaseClient.BillingSupportedListener mBillingSupportedListener = new PurchaseClient.BillingSupportedListener() {
            @Override
            public void onSuccess() {

                LogUtil.i("isBillingSupportedAsync onSuccess");

            }

            @Override
            public void onError(IapResult result) {

                LogUtil.i("isBillingSupportedAsync onError, " + result.toString());
            }

            @Override
            public void onErrorRemoteException() {

                LogUtil.i("isBillingSupportedAsync onError, 无法连接ONE store服务");

            }

            @Override
            public void onErrorSecurityException() {

                LogUtil.i("isBillingSupportedAsync onError, 应用状态异常下请求支付");

            }

            @Override
            public void onErrorNeedUpdateException() {

                LogUtil.i("isBillingSupportedAsync onError, 需要更新ONE store客户端");

            }
        };

        purchaseClient.isBillingSupportedAsync(IAP_API_VERSION, mBillingSupportedListener);
    }
}
