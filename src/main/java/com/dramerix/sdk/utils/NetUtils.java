/*
 * Reports the active network as a short lowercase label.
 */
package com.dramerix.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络类型
 */
public class NetUtils {

    /**
     * 当前网络类型：wifi、mobile、none，其它类型为其小写名称
     */
    public static String getNetType() {
        ConnectivityManager manager = (ConnectivityManager) AppUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated the same as having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Other connected types use the platform's type name in lower case, so "ETHERNET" becomes
        // "ethernet".
        return info.getTypeName().toLowerCase();
    }
}
