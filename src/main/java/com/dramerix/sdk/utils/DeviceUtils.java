/*
 * Static readers of device identifiers and hardware details. Most of them turn null results and
 * caught exceptions into an empty string, so callers should test for "" rather than null.
 * getRandomId makes a fresh UUID on each call.
 */
package com.dramerix.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceUtils {

    /**
     * 取有IP地址的网卡的MAC地址，没有则返回空
     */
    public static String getMacAddressFromIp() {
        try {
            // Interfaces are checked in enumeration order. The first one that is not loopback, has
            // a hardware address and owns at least one non-loopback address wins.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = networkInterface.getHardwareAddress();
                // An interface whose hardware address is null or has zero length is skipped, since
                // there is nothing to format.
                if (networkInterface.isLoopback() || mac == null || mac.length == 0) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress()) {
                        return formatMac(mac);
                    }
                }
            }
        } catch (Exception e) {
            // Any error during enumeration, including a null interface list, is logged and falls
            // through to the empty result.
            LogUtil.e("get mac from ip error: " + e.getMessage());
        }
        return "";
    }

    /**
     * Joins bytes as two-digit lowercase hex separated by colons: {0x02, 0x1a, -1} becomes
     * "02:1a:ff".
     */
    private static String formatMac(byte[] mac) {
        StringBuilder builder = new StringBuilder();
        for (byte b : mac) {
            if (builder.length() > 0) {
                builder.append(":");
            }
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    /**
     * WiFi 的MAC地址
     */
    public static String getMac() {
        try {
            // Any failure here, including a missing Wi-Fi service or connection info, is caught
            // and gives "".
            WifiManager wifiManager = (WifiManager) AppUtils.getContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            String mac = wifiManager.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId() {
        // Settings may return null, which is mapped to "".
        String androidId = Settings.Secure.getString(AppUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * 未授予电话权限时返回空
     */
    public static String getIMei() {
        Context context = AppUtils.getContext();
        // The permission is checked first, so the telephony call is never made without
        // READ_PHONE_STATE.
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // From API 26 getImei is used; older releases use getDeviceId.
            String iMei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephonyManager.getImei() : telephonyManager.getDeviceId();
            return iMei == null ? "" : iMei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Not stable: each call returns a different random UUID.
     */
    public static String getRandomId() {
        return UUID.randomUUID().toString();
    }
}
