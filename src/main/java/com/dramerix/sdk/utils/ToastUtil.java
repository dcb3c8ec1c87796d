/*
 * Shows short or long toasts through one shared Toast, so a new message replaces the text and
 * duration of the previous one instead of queueing another.
 */
package com.dramerix.sdk.utils;

import android.widget.Toast;

/**
 * Toast统一管理类
 */

public class ToastUtil {
    private ToastUtil() {
        /* cannot be instantiated */

    }

    /**
     * Created lazily with the application context on first use, then reused by both show methods.
     */
    private static Toast toast;

    /**
     * 短时间显示Toast
     *
     */
    public static void showShort(String msg) {
        if (toast == null) {
            toast = Toast.makeText(AppUtils.getContext(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * 长时间显示Toast
     *
     */
    public static void showLong(String msg) {
        if (toast == null) {
            toast = Toast.makeText(AppUtils.getContext(), msg, Toast.LENGTH_LONG);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }
}
