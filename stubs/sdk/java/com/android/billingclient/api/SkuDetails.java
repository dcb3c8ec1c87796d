// Stand-in for Play Billing 2.x SkuDetails: a product's id and type as JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String sku;
    private final String json;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        try {
            // No price or title, unlike Play Billing's SkuDetails.
            json = new JSONObject().put("productId", sku).put("type", type).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return json;
    }
}
