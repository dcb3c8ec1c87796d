/*
 * Converts between JSON text and Java or Android containers and extracts billing data. Each getter
 * and converter parses a fresh JSONObject or JSONArray per call and turns a JSON error into a
 * default (null, 0 or a partly filled list) after logging or printing it. getPayData serializes
 * Play Billing purchases into a JSON array, while getStringJSONArray and getPayCountInfo read such
 * an array back and choose the id field by the pay type that PayImpl reports.
 */
package com.dramerix.sdk.utils;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.dramerix.sdk.googlepay.GooglePayUtils;
import com.dramerix.sdk.impl.PayImpl;
import com.dramerix.sdk.impl.PayOneStoreImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * 获取json数据中的string值
     */
    public static String getStringValue(@NonNull String jsonInfo, @NonNull String key) {
        String value = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonInfo);
            // org.json coerces non-string values here, so a stored number 5 comes back as "5"; a
            // missing key or invalid JSON leaves null.
            value = jsonObject.getString(key);
        } catch (JSONException e) {
            LogUtil.e("no " + key + " data");
        }
        return value;
    }

    /**
     * 获取json数据中的int值
     */
    public static int getIntValue(@NonNull String jsonInfo, @NonNull String key) {
        int value = 0;
        try {
            JSONObject jsonObject = new JSONObject(jsonInfo);
            // A missing key, invalid JSON or a value that cannot be read as an int gives 0, which
            // cannot be told apart from a stored 0; numeric strings such as "7" are accepted.
            value = jsonObject.getInt(key);
        } catch (JSONException e) {
            LogUtil.e("no " + key + " data");
        }
        return value;
    }

    public static String mapToJsonString(@NonNull Map map) {
        JSONObject object = new JSONObject(map);
        return object.toString();
    }


    /**
     * json string转换为map
     */
    public static Map<String, Object> jsonToMap(String jsonObj) {
        if (TextUtils.isEmpty(jsonObj)) {
            // Empty input and invalid JSON both give null, never an empty map, so callers must
            // check for null.
            return null;
        } else {
            Map<String, Object> map = new HashMap<>();
            try {
                JSONObject json = new JSONObject(jsonObj);
                Iterator<?> it = json.keys();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    // Every value is stored as a String through getString, so {"n":1} maps "n" to
                    // "1" and nested objects or arrays end up as their JSON text.
                    String value = json.getString(key);
                    map.put(key, value);
                }
                return map;
            } catch (JSONException e) {
                LogUtil.e("json to bundle error： " + e.getMessage());
                return null;
            }
        }
    }

    /**
     * json string转换为bundle
     */
    public static Bundle jsonToBundle(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        } else {
            Bundle bundle = new Bundle();
            try {
                JSONObject json = new JSONObject(jsonString);
                Iterator<?> it = json.keys();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    // Same string-only rule as jsonToMap: every value goes in through putString,
                    // so numbers are read back as text.
                    String value = json.getString(key);
                    bundle.putString(key, value);
                }
                return bundle;
            } catch (JSONException e) {
                LogUtil.e("json to bundle error： " + e.getMessage());
                return null;
            }
        }
    }

    public static String getPayData(List<Purchase> list, List<SkuDetails> skuDetailsList) {
        // A null or empty purchase list gives null rather than "[]".
        if (list != null && list.size() != 0) {
            JSONArray result = new JSONArray();
            try {
                for (Purchase purchase : list) {
                    JSONObject map = new JSONObject();
                    JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
                    // Each purchase becomes one object holding its parsed purchase JSON and
                    // signature; INAPP_ORDER_DETAIL is added only when a SkuDetails entry has the
                    // same SKU, and when several match the last one wins.
                    map.put("INAPP_PURCHASE_DATA", jsonObject);
                    map.put("INAPP_DATA_SIGNATURE", purchase.getSignature());
                    for (SkuDetails skuDetails : skuDetailsList) {
                        if (skuDetails.getSku().equals(purchase.getSku())) {
                            map.put("INAPP_ORDER_DETAIL", new JSONObject(skuDetails.getOriginalJson()));
                        }
                    }
                    result.put(map);
                }
            } catch (JSONException e) {
                // A JSONException stops the loop, and the array built so far is still returned.
                e.printStackTrace();
            }
            return result.toString();
        }
        return null;
    }

    public static List<String> getStringJSONArray(@NonNull String jsonInfo) {
        List<String> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonInfo);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                // Google purchases are identified by purchaseToken and every other pay type by
                // purchase_id; an element missing that key throws JSONException, so the returned
                // list holds only the ids read before it.
                if (PayImpl.getPayType().equals(GooglePayUtils.PAY_TYPE)) {
                    list.add(object.getString("purchaseToken"));
                } else {
                    list.add(object.getString("purchase_id"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<Map<String, String>> getPayCountInfo(@NonNull String jsonInfo) {
        List<Map<String, String>> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonInfo);
            for (int i = 0; i < jsonArray.length(); i++) {
                Map<String, String> map = new HashMap<>();
                JSONObject object = (JSONObject) jsonArray.get(i);
                // Here the test is on the OneStore type, which gets purchase_id while every other
                // type gets purchaseToken; each entry also carries amount and currency as strings.
                if (PayImpl.getPayType().equals(PayOneStoreImpl.PAY_TYPE)) {
                    map.put("purchase_id", object.getString("purchase_id"));
                } else {
                    map.put("purchaseToken", object.getString("purchaseToken"));
                }
                map.put("amount", object.getString("amount"));
                map.put("currency", object.getString("currency"));
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
