package com.dramerix.sdk.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.dramerix.sdk.appsfly.AppsFlyHelper;
import com.dramerix.sdk.facebook.FacebookSdk;
import com.dramerix.sdk.firebase.FirebaseHelper;

import java.util.Map;

public class EventCountUtils {
    public static void registerSuccess(String uuid) {
        AdjustHelper.registerSuccess(uuid);
        FacebookSdk.registerSuccess(uuid);
        FirebaseHelper.registerSuccess(uuid);
    }

    /**
     * The price is stripped here and again in AdjustHelper; the second pass leaves it unchanged.
     */
    public static void paySuccess(String price, String currencyCode, String orderNo) {
        String amount = getPrice(price);
        FacebookSdk.paySuccess(amount, currencyCode);
        AdjustHelper.paySuccess(amount, orderNo, currencyCode);
        FirebaseHelper.paySuccess(amount, currencyCode, orderNo);
    }

    /**
     * Empty or malformed params give a null Bundle and Map to the Facebook and AppsFlyer calls.
     */
    public static void count(String event, String adJustToken, String params) {
        LogUtil.i("******* count **********");
        LogUtil.i("params:" + params);

        // adjust count
        AdjustHelper.countEvent(adJustToken);
        // facebook count
        Bundle bundle = JsonUtils.jsonToBundle(params);
        FacebookSdk.eventCount(event, bundle);
        // appsFly count
        Map<String, Object> map = JsonUtils.jsonToMap(params);
        AppsFlyHelper.eventCount(event, map);
    }

    /**
     * Same rule as in AdjustHelper: digits and dots only (a decimal comma read as the dot), "0" for
     * empty input.
     */
    private static String getPrice(String price) {
        if (TextUtils.isEmpty(price)) {
            return "0";
        } else {
            price = decimalCommaToDot(price);
            // 去除非价格字符后的字符串
            StringBuilder mPrice = new StringBuilder();
            for (int i = 0; i < price.length(); i++) {
                char c = price.charAt(i);
                if (c >= '0' && c <= '9') {
                    mPrice.append(c);
                } else if (c == '.') {
                    mPrice.append(c);
                }
            }
            return mPrice.toString();
        }
    }

    /**
     * A comma after the last dot that does not group three digits ("4,99", "1.234,56") is a decimal
     * comma: it becomes the dot and the dots before it are dropped. Other text is returned as is.
     */
    public static String decimalCommaToDot(String price) {
        int comma = price.lastIndexOf(',');
        if (comma > price.lastIndexOf('.') && !price.substring(comma + 1).matches("\\d{3}(\\D.*)?")) {
            return price.replace(".", "").replace(',', '.');
        }
        return price;
    }
}
