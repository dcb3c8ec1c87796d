/*
 * Static logging helpers that write through android.util.Log under the tag SDK_TAG + "Sdk" and
 * prefix each message with SDK_TAG; both e and i log only while isDebug is false.
 */
package com.dramerix.sdk.utils;

import android.util.Log;

import com.dramerix.sdk.config.Constants;

public class LogUtil {

    private LogUtil() {
    }

    private static final String TAG = Constants.SDK_TAG + "Sdk";
    private static boolean isDebug = false;

    public static void e(String msg) {
        if (!isDebug) {
            Log.e(TAG, Constants.SDK_TAG + " --> : " + msg);
        }
    }

    public static void i(String msg) {
        if (!isDebug) {
            Log.i(TAG, Constants.SDK_TAG + " --> : " + msg);
        }
    }

    /**
     * Prints the SDK tag, version and base URL between two banner lines.
     */
    public static void showSdkInfo() {
        i("************************");
        i("TAG: " + Constants.SDK_TAG);
        i("VERSION: " + Constants.SDK_VERSION);
        i("URL: " + Constants.API_BASE);
        i("************************");
    }
}
