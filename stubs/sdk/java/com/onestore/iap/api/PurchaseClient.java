// Stand-in for ONE store IAP v5 PurchaseClient: a local store that answers unpaid unless a test
// switches it to pay; held purchases live in a static list until consumed.
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PurchaseClient {
    /** Result codes this stand-in reports. */
    static final int USER_CANCELED = 1;
    static final int ITEM_NOT_OWNED = 8;

    /**
     * Held purchases are shared by every PurchaseClient in the process and stay until they are
     * consumed or resetStoreForTest runs.
     */
    private static final List<PurchaseData> HELD = new ArrayList<>();
    private static boolean pays;
    private static int orders;
    private static Intent pending;
    private static PurchaseFlowListener pendingListener;

    /**
     * Both arguments are ignored, while the SDK keeps the public key to check each purchase's
     * signature.
     */
    public PurchaseClient(Context context, String publicKey) {
    }

    /** Test hook: whether a finished purchase flow pays (default false: user cancels). */
    public static void setPaysForTest(boolean paysForTest) {
        pays = paysForTest;
    }

    /** Test hook: drops held purchases and the pending request, turns paying off. */
    public static void resetStoreForTest() {
        HELD.clear();
        pays = false;
        pending = null;
        pendingListener = null;
    }

    public void connect(ServiceConnectionListener l) {
        // Reports connected at once, without binding to the ONE store service as the SDK does, so
        // onDisconnected is never called here.
        l.onConnected();
    }

    public void terminate() {
    }

    public void isBillingSupportedAsync(int apiVersion, BillingSupportedListener l) {
        // Always succeeds here, for any API version.
        l.onSuccess();
    }

    public void queryPurchasesAsync(int apiVersion, String productType, QueryPurchaseListener l) {
        l.onSuccess(new ArrayList<>(HELD), productType);
    }

    /** Starts the payment screen; handlePurchaseData finishes it. */
    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode,
            String productId, String productName, String productType, String developerPayload,
            String gameUserId, boolean promotionApplicable, PurchaseFlowListener l) {
        Intent intent = new Intent("com.onestore.iap.PAYMENT")
                .putExtra("productId", productId)
                .putExtra("productName", productName)
                .putExtra("developerPayload", developerPayload);
        pending = intent;
        pendingListener = l;
        activity.startActivityForResult(intent, requestCode);
    }

    /** Finishes the pending purchase flow; false when none is pending. */
    public boolean handlePurchaseData(Intent data) {
        if (pending == null) {
            return false;
        }
        Intent request = pending;
        PurchaseFlowListener l = pendingListener;
        pending = null;
        pendingListener = null;
        // The data Intent and its result code are ignored and the static pays flag alone decides,
        // whereas the SDK reads the purchase from the returned Intent.
        if (!pays) {
            l.onError(new IapResult(USER_CANCELED, "user canceled"));
            return true;
        }
        PurchaseData p = new PurchaseData("ONE." + (++orders), UUID.randomUUID().toString(),
                request.getStringExtra("productId"), request.getStringExtra("developerPayload"));
        HELD.add(p);
        l.onSuccess(p);
        return true;
    }

    public void consumeAsync(int apiVersion, PurchaseData purchaseData, ConsumeListener l) {
        for (PurchaseData held : HELD) {
            if (held.getPurchaseId().equals(purchaseData.getPurchaseId())) {
                HELD.remove(held);
                l.onSuccess(purchaseData);
                return;
            }
        }
        l.onError(new IapResult(ITEM_NOT_OWNED, "item not owned"));
    }

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface QueryPurchaseListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();

        void onError(IapResult result);
    }

    public interface PurchaseFlowListener {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface ConsumeListener {
        void onSuccess(PurchaseData purchaseData);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();

        void onError(IapResult result);
    }

    public interface BillingSupportedListener {
        void onSuccess();

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }
}
