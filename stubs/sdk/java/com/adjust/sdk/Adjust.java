// Stand-in for the Adjust SDK's Adjust: keeps the config and writes lifecycle and events to the log.
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

/** Logs under tag "Adjust"; the attribution is always organic. */
public class Adjust {

    public static final String TAG = "Adjust";

    private static AdjustConfig config;
    private static String adid;

    /** Keeps config, makes the adid once, and posts onAttributionChanged to the main looper. */
    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
        }
        Log.i(TAG, "onCreate " + config.appToken + " " + config.environment);
        final OnAttributionChangedListener listener = config.attributionListener;
        if (listener != null) {
            final AdjustAttribution attribution = new AdjustAttribution(adid, "Organic");
            // Attribution arrives here without any server call; the Adjust SDK gets it from its
            // backend.
            new Handler(Looper.getMainLooper()).post(() -> listener.onAttributionChanged(attribution));
        }
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    /** Logs "trackEvent <token> revenue=<r> currency=<c> orderId=<o> callback=<map>". */
    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent " + event.eventToken + " revenue=" + event.revenue
                + " currency=" + event.currency + " orderId=" + event.orderId
                + " callback=" + event.callbackParameters);
    }

    /** Null before the first onCreate. */
    public static String getAdid() {
        return adid;
    }
}
