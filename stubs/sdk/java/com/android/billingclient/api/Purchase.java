// Stand-in for Play Billing 2.x Purchase: one held purchase, its JSON and a signature of it.
package com.android.billingclient.api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String orderId;
    private final String sku;
    private final String token;
    private final boolean acknowledged;
    private final String payload;
    private final String json;

    Purchase(String orderId, String sku, String token, boolean acknowledged, String payload) {
        this.orderId = orderId;
        this.sku = sku;
        this.token = token;
        this.acknowledged = acknowledged;
        this.payload = payload;
        try {
            // The JSON lacks fields that Play includes, such as packageName and purchaseTime.
            json = new JSONObject().put("orderId", orderId).put("productId", sku)
                    .put("purchaseToken", token).put("acknowledged", acknowledged)
                    .put("developerPayload", payload).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** This purchase acknowledged with the given payload. */
    Purchase acknowledge(String developerPayload) {
        return new Purchase(orderId, sku, token, true, developerPayload);
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return token;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getDeveloperPayload() {
        return payload;
    }

    public String getOriginalJson() {
        return json;
    }

    /** Base64 of the SHA-256 of the original JSON. */
    public String getSignature() {
        // Unlike Play's RSA signature, this hash cannot be checked with the app's license key, so
        // a real signature check rejects it.
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
