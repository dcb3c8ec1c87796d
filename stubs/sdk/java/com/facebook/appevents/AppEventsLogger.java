// Stand-in for the Facebook SDK's AppEventsLogger: writes each app event to the log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;
import java.util.TreeMap;

/** Logs events under tag "FacebookAppEvents", parameters sorted by key. */
public class AppEventsLogger {

    public static final String TAG = "FacebookAppEvents";

    private AppEventsLogger() {
    }

    /**
     * appId is ignored; the Facebook SDK logs events under that app.
     */
    public static AppEventsLogger newLogger(Context context, String appId) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    /** Logs "logEvent <name> {k=v, ...}"; null params give "{}". */
    public void logEvent(String eventName, Bundle params) {
        Map<String, Object> values = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                values.put(key, params.get(key));
            }
        }
        Log.i(TAG, "logEvent " + eventName + " " + values);
    }

    /** Logs "logPurchase <amount> <currency code>". */
    public void logPurchase(BigDecimal amount, Currency currency) {
        Log.i(TAG, "logPurchase " + amount.toPlainString() + " " + currency.getCurrencyCode());
    }
}
