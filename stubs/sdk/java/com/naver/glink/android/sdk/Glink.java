// Stand-in for the Naver Cafe SDK's Glink: keeps the cafe settings and logs what it would show.
package com.naver.glink.android.sdk;

import android.content.Context;
import android.util.Log;

/** Logs under tag "Glink". */
public class Glink {

    public static final String TAG = "Glink";

    private static String clientId;
    private static String clientSecret;
    private static int cafeId;
    private static boolean showWidgetWhenUnload;

    public static void init(Context context, String id, String secret, int cafe) {
        clientId = id;
        clientSecret = secret;
        cafeId = cafe;
    }

    /** Logs "startHome cafe <cafeId>", or "startHome: not initialised" before init. */
    public static void startHome(Context context) {
        Log.i(TAG, clientId == null ? "startHome: not initialised" : "startHome cafe " + cafeId);
    }

    /** Keeps the flag and logs "showWidgetWhenUnloadSdk <flag>". */
    public static void showWidgetWhenUnloadSdk(Context context, boolean show) {
        showWidgetWhenUnload = show;
        Log.i(TAG, "showWidgetWhenUnloadSdk " + show);
    }
}
