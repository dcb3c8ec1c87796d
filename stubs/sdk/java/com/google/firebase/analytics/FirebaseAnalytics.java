// Stand-in for Firebase Analytics: writes each event to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/** Logs events under tag "FirebaseAnalytics", parameters sorted by key. */
public class FirebaseAnalytics {

    public static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /** Logs "logEvent <name> {k=v, ...}"; null params give "{}". */
    public void logEvent(String name, Bundle params) {
        Map<String, Object> values = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                values.put(key, params.get(key));
            }
        }
        Log.i(TAG, "logEvent " + name + " " + values);
    }

    /** Event parameter names. */
    public static class Param {
        public static final String CURRENCY = "currency";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String VALUE = "value";
    }
}
