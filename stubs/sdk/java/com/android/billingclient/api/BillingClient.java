// Stand-in for Play Billing 2.x BillingClient: a local store that answers unpaid unless a test
// switches it to pay; held purchases live in a static list until consumed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Purchases sit in one static list shared by every client in the process, while Play keeps them
 * per account on its servers.
 */
public class BillingClient {
    private static final List<Purchase> HELD = new ArrayList<>();
    private static boolean pays;
    private static int orders;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /** Test hook: whether launchBillingFlow pays (default false: user cancels). */
    public static void setPaysForTest(boolean paysForTest) {
        pays = paysForTest;
    }

    /** Test hook: drops held purchases and turns paying off. */
    public static void resetStoreForTest() {
        HELD.clear();
        pays = false;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener l) {
        main.post(() -> l.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    /**
     * Does nothing in this stub, while the library closes its service connection.
     */
    public void endConnection() {
    }

    /**
     * Every requested SKU gets details holding only its id and type, with no price, and none is
     * left out.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, params.type));
        }
        main.post(() -> l.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    /**
     * Returns void and shows no screen, while the library returns a BillingResult; the listener
     * hears USER_CANCELED unless a test turned paying on.
     */
    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!pays) {
            BillingResult canceled = result(BillingResponseCode.USER_CANCELED);
            main.post(() -> listener.onPurchasesUpdated(canceled, null));
            return;
        }
        Purchase p = new Purchase("GPA." + (++orders), params.skuDetails.getSku(),
                UUID.randomUUID().toString(), false, "");
        HELD.add(p);
        List<Purchase> list = new ArrayList<>(Collections.singletonList(p));
        main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), list));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            AcknowledgePurchaseResponseListener l) {
        int i = find(params.purchaseToken);
        if (i >= 0) {
            HELD.set(i, HELD.get(i).acknowledge(params.developerPayload));
        }
        int code = i >= 0 ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> l.onAcknowledgePurchaseResponse(result(code)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        int i = find(params.purchaseToken);
        if (i >= 0) {
            HELD.remove(i);
        }
        int code = i >= 0 ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> l.onConsumeResponse(result(code), params.purchaseToken));
    }

    /**
     * skuType is ignored here.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), new ArrayList<>(HELD));
    }

    private static int find(String token) {
        for (int i = 0; i < HELD.size(); i++) {
            if (HELD.get(i).getPurchaseToken().equals(token)) {
                return i;
            }
        }
        return -1;
    }

    private static BillingResult result(int code) {
        String message = code == BillingResponseCode.OK ? "" : "response code " + code;
        return new BillingResult(code, message);
    }
}
