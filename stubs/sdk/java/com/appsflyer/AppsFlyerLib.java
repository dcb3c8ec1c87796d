// Stand-in for the AppsFlyer SDK's AppsFlyerLib: keeps its settings and writes tracking to the log.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

/** Logs under tag "AppsFlyer". */
public class AppsFlyerLib {

    public static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private static final String UID = UUID.randomUUID().toString();

    private String devKey;
    private String senderId;
    private AppsFlyerConversionListener conversionListener;
    private String imei;
    private String androidId;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void enableUninstallTracking(String senderId) {
        this.senderId = senderId;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        // Kept but never called, unlike AppsFlyer, which reports install conversion data to it.
        conversionListener = listener;
        return this;
    }

    public void setImeiData(String imei) {
        this.imei = imei;
    }

    public void setAndroidIdData(String androidId) {
        this.androidId = androidId;
    }

    /** Logs "startTracking <devKey>". */
    public void startTracking(Context context) {
        Log.i(TAG, "startTracking " + devKey);
    }

    /** The same id for the whole process. */
    public String getAppsFlyerUID(Context context) {
        return UID;
    }

    /** Logs "trackEvent <name> <values>"; null values give "{}". */
    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        Log.i(TAG, "trackEvent " + eventName + " " + (values == null ? "{}" : values));
    }
}
