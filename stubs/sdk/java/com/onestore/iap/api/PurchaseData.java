// Stand-in for ONE store IAP v5 PurchaseData: one held purchase, its JSON and a signature of it.
package com.onestore.iap.api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
    private final String purchaseId;
    private final String productId;
    private final String developerPayload;
    private final String json;

    PurchaseData(String orderId, String purchaseId, String productId, String developerPayload) {
        this.purchaseId = purchaseId;
        this.productId = productId;
        this.developerPayload = developerPayload;
        try {
            json = new JSONObject().put("orderId", orderId).put("purchaseId", purchaseId)
                    .put("productId", productId).put("developerPayload", developerPayload)
                    .put("purchaseTime", System.currentTimeMillis()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getProductId() {
        return productId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPurchaseData() {
        return json;
    }

    /** Base64 of the SHA-256 of the purchase JSON. */
    public String getSignature() {
        try {
            // This digest needs no key, unlike the SDK's signature, which the store makes with its
            // private key and the app checks with the public key.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
