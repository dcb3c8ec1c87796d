/*
 * Static helpers that read app metadata and locale details from the application context obtained
 * through BaseApplication. Each lookup catches its own exceptions and falls back to a default:
 * null for the app name and version name, 0 for the version code, and an empty string for the
 * language and country values.
 */
package com.dramerix.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.dramerix.sdk.application.BaseApplication;

import java.util.Locale;

public class AppUtils {

    private AppUtils() {
        /* 不可被实例化 */
    }

    /**
     * Every helper here goes through this, so the application context must already exist when any
     * of them is called.
     */
    public static Context getContext() {
        return BaseApplication.getContext();
    }

    /**
     * 获取应用程序名称
     */
    public synchronized static String getAppName() {
        // The label comes from the application info in the manifest; this getter is synchronized,
        // unlike the others.
        try {
            PackageManager packageManager = getContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    getContext().getPackageName(), PackageManager.GET_META_DATA);
            return packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * [获取应用程序版本名称信息]
     */
    public static String getVersionName() {
        try {
            PackageManager packageManager = getContext().getPackageManager();
            // Flag 0 asks for no extra package data, since only the version fields are read.
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    getContext().getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取当前应用程序的versionCode信息
     *
     * @return 当前应用程序的versionCode信息
     */
    public static int getVersionCode() {
        int versionCode = 0;
        try {
            PackageManager packageManager = getContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    getContext().getPackageName(), 0);
            // Reads the int versionCode field; it stays 0 when the package lookup fails.
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /*
     *获取APP系统语言中的语言（如：zh、en）
     */
    public static String getLanguage() {
        String language = "";
        try {
            Locale locale = getContext().getResources().getConfiguration().locale;
            language = locale.getLanguage();
        } catch (Exception e) {
            e.getMessage();
        }
        return language;
    }

    /*
     *获取APP系统语言中的国家（如：CN、US）
     */
    public static String getSysCountry() {
        String sysCountry = "";
        try {
            Locale locale = getContext().getResources().getConfiguration().locale;
            sysCountry = locale.getCountry();
        } catch (Exception e) {
            e.getMessage();
        }
        return sysCountry;
    }

    /**
     * 获取用户所在国家代码信息
     */
    public static String getCountry() {
        Context context = getContext();
        String country = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The country comes from the SIM's ISO code, not from the locale, and is uppercased,
            // e.g. "us" becomes "US"; a missing telephony service throws inside the try and leaves
            // "".
            country = telephonyManager.getSimCountryIso().toUpperCase();
        } catch (Exception e) {
            e.getMessage();
        }
        return country;
    }
}
