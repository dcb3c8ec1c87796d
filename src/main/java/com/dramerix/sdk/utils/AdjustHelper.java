/*
 * Wraps the Adjust SDK for app-wide attribution and event tracking. initApplication reads the app
 * token, the debug flag and an optional sign key from ConfigUtil, builds an AdjustConfig, starts
 * the SDK and then sets the shared isInit flag. paySuccess, registerSuccess and countEvent track
 * nothing until that flag is set, while onResume and onPause pass straight to Adjust. Event tokens
 * for payments and registration also come from ConfigUtil, and a missing token only logs an error.
 */
package com.dramerix.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.dramerix.sdk.config.ConfigUtil;

public class AdjustHelper {
    /**
     * Set only after Adjust.onCreate has run and read by every tracking method as its gate;
     * nothing in this class resets it.
     */
    private static boolean isInit = false;

    public static void initApplication(Context context) {
        String appToken = ConfigUtil.instance().getAdjustAppToken();
        if (TextUtils.isEmpty(appToken)) {
            LogUtil.e("adjust init failed, appToken is null!!!");
        } else {
            // A true adjustDebug flag switches the environment to sandbox and the log level to
            // VERBOSE; otherwise the SDK runs in production with logging suppressed.
            String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
            boolean isDebug = ConfigUtil.instance().getBoolean("adjustDebug");
            if (isDebug) {
                environment = AdjustConfig.ENVIRONMENT_SANDBOX;
            }
            LogUtil.e("adjust environment: " + environment);
            // The fourth argument true allows the SUPRESS log level chosen below to take effect.
            AdjustConfig config = new AdjustConfig(context, appToken, environment, true);
            if (isDebug) {
                config.setLogLevel(LogLevel.VERBOSE);
                LogUtil.e("adjust LogLevel: VERBOSE");
            } else {
                config.setLogLevel(LogLevel.SUPRESS);
                LogUtil.e("adjust LogLevel: SUPRESS");
            }
            // The listener only logs; the attribution data is neither stored nor forwarded.
            config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution attribution) {
                    LogUtil.i("********* count app open *********");
                }
            });
            String signKey = ConfigUtil.instance().getAdjustSdkSignKey();
            if (!TextUtils.isEmpty(signKey)) {
                LogUtil.i("signkey exit!");
                try {
                    // The sign key may be written as a tuple: ASCII and full-width parentheses and
                    // all spaces are stripped before splitting on commas, so "(1, 2, 3, 4, 5)"
                    // becomes "1,2,3,4,5" and yields five parts.
                    signKey = signKey.replace("(", "");
                    signKey = signKey.replace(")", "");
                    signKey = signKey.replace("（", "");
                    signKey = signKey.replace("）", "");
                    signKey = signKey.replace(" ", "");
                    String[] data = signKey.split(",");
                    LogUtil.i("signkey data length : " + data.length);
                    // Any other count is skipped with only the length log, and a part that is not
                    // a valid long throws NumberFormatException, caught below; in both cases the
                    // SDK still starts, just without an app secret.
                    if (data.length == 5) {
                        long secretId = Long.valueOf(data[0]);
                        LogUtil.i("secretId parsed");
                        long info1 = Long.valueOf(data[1]);
                        LogUtil.i("info1 parsed");
                        long info2 = Long.valueOf(data[2]);
                        LogUtil.i("info2 parsed");
                        long info3 = Long.valueOf(data[3]);
                        LogUtil.i("info3 parsed");
                        long info4 = Long.valueOf(data[4]);
                        LogUtil.i("info4 parsed");
                        config.setAppSecret(secretId, info1, info2, info3, info4);
                        LogUtil.i("adjust sdk sign ok!!");
                    }
                } catch (Exception e) {
                    LogUtil.i("adjust sdk sign error: " + e.getMessage());
                }
            }
            // Runs whether or not signing succeeded; isInit is set only on this path, so an empty
            // app token leaves all tracking disabled.
            Adjust.onCreate(config);
            Adjust.getAdid();
            isInit = true;
        }
    }

    public static void onResume() {
        Adjust.onResume();
    }

    public static void onPause() {
        Adjust.onPause();
    }

    public static void paySuccess(String price, String orderNo, String currencyCode) {
        try {
            // Checked inside the try, so a call before initApplication only logs and returns.
            if (!isInit) {
                LogUtil.e("adjust count error: adjust has not init!!!");
                return;
            }
            String payKey = ConfigUtil.instance().getAdjustPayKey();
            if (TextUtils.isEmpty(payKey)) {
                LogUtil.e("adjust payKey is null!!!");
            } else {
                // The price goes through getPrice, e.g. "US$ 4,99" becomes "4.99" and is sent as
                // revenue 4.99 in currencyCode, with orderNo as the order id.
                LogUtil.i("AdjustEvent count: " + Float.valueOf(getPrice(price)) + " " + currencyCode);
                AdjustEvent event = new AdjustEvent(payKey);
                event.setRevenue(Float.valueOf(getPrice(price)), currencyCode);
                event.setOrderId(orderNo);
                Adjust.trackEvent(event);
                LogUtil.i("adjust paySuccess: " + payKey);
            }
        } catch (Exception e) {
            // Any exception ends the call without tracking, e.g. a price with no digits yields ""
            // from getPrice, or one with two dots yields a string that Float.valueOf rejects.
            e.getMessage();
        }
    }

    /**
     * Keeps only '0'-'9' and '.', a decimal comma ("4,99") read as the dot; empty
     * input gives "0", but input with no digits gives "", which Float.valueOf rejects.
     */
    private static String getPrice(String price) {
        if (TextUtils.isEmpty(price)) {
            return "0";
        } else {
            // With a comma after the last dot, decimalCommaToDot decides the comma's role: "1,234"
            // keeps its comma and the loop then yields "1234", while "4,99" becomes "4.99".
            price = EventCountUtils.decimalCommaToDot(price);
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

    public static void registerSuccess(String uid) {
        // Unlike paySuccess, a call before init returns with no log at all.
        if (isInit) {
            String adJustToken = ConfigUtil.instance().getAdjustRegisterKey();
            if (TextUtils.isEmpty(adJustToken)) {
                LogUtil.e("adjust register Key is null!!!");
            } else {
                LogUtil.e("adjust register  !!!");
                AdjustEvent event = new AdjustEvent(adJustToken);
                // The uid travels as the callback parameter "uid" on the registration event.
                event.addCallbackParameter("uid", uid);
                Adjust.trackEvent(event);
                LogUtil.i("adjust registerSuccess: " + adJustToken);
            }
        }
    }

    public static void countEvent(String eventToken) {
        // An empty token returns before the init check; tracked events carry no parameters or
        // revenue.
        if (TextUtils.isEmpty(eventToken)) {
            return;
        }
        if (isInit) {
            LogUtil.i("adjust count token: " + eventToken);
            AdjustEvent event = new AdjustEvent(eventToken);
            Adjust.trackEvent(event);
        }
    }
}
