/*
 * Moves cookies between native HttpURLConnection requests and the WebView CookieManager, so that
 * native calls and web pages share one cookie store. getCookie supplies the Cookie header before a
 * request, and setCookie saves Set-Cookie headers after the response. syncCookie stores a given
 * cookie string directly.
 */
package com.dramerix.sdk.http;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * Describe : Cookie工具类
 */
public class CookieUtil {

    /**
     * 获取CookieManager
     *
     * @param context android.content.Context
     * @return android.webkit.CookieManager
     */
    private static CookieManager getCookieManager(Context context) {
        // Below Lollipop, CookieSyncManager must be created before CookieManager.getInstance is
        // used. Each accessor here does this first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //noinspection deprecation
            CookieSyncManager.createInstance(context);
        }
        return CookieManager.getInstance();
    }

    /**
     * 获取Cookie
     *
     * @param context     android.content.Context
     * @param requestUrl String
     * @return String
     */
    public static String getCookie(Context context, String requestUrl) {
        // Repeats the same pre-Lollipop setup inline, so this works even if getCookieManager was
        // never called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //noinspection deprecation
            CookieSyncManager.createInstance(context);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        return cookieManager.getCookie(requestUrl);
    }

    /**
     * 存储Cookie
     *
     * @param context       android.content.Context
     * @param httpURLConnection java.net.HttpURLConnection
     */
    public static boolean setCookie(@NonNull Context context, @NonNull HttpURLConnection httpURLConnection) {
        boolean isSaveCookie = false;
        // A null list means the response set no cookies, and the method returns false.
        List<String> cookies = httpURLConnection.getHeaderFields().get("Set-Cookie");
        // Several Set-Cookie headers are joined with ";" for the log; each is stored under the
        // request URL as its own cookie.
        if (cookies != null && cookies.size() > 0) {
            StringBuilder cookiesBuffer = new StringBuilder();
            for (String cookie : cookies) {
                if (cookiesBuffer.length() == 0) {
                    cookiesBuffer = new StringBuilder(cookie);
                } else {
                    cookiesBuffer.append(";").append(cookie);
                }
            }
            Log.i("Cookie",cookiesBuffer.toString());
            if (cookiesBuffer.length() > 0) {
                CookieManager cookieManager = getCookieManager(context);
                String url = httpURLConnection.getURL().toString();
                for (String cookie : cookies) {
                    cookieManager.setCookie(url, cookie);
                }
                String newCookie = cookieManager.getCookie(url);
                // Success is judged by reading back whether the URL now has any cookie. Cookies
                // stored earlier for that URL also make this true.
                isSaveCookie = !TextUtils.isEmpty(newCookie);
            }
        }
        return isSaveCookie;
    }

    /**
     * 清除所有Cookie
     *
     * @param context android.content.Context
     */
    public static void cleanCookie(Context context) {
        CookieManager cookieManager = getCookieManager(context);
        // Clears every cookie in the shared store, which also affects WebView pages.
        cookieManager.removeAllCookie();
    }

    /**
     * H5和原生同步Cookie
     *
     * @param context     android.content.Context
     * @param requestUrl String
     * @param cookies    String
     */
    public static boolean syncCookie(Context context, String requestUrl, String cookies) {
        CookieManager cookieManager = getCookieManager(context);
        cookieManager.setCookie(requestUrl, cookies);
        // Same readback rule as setCookie: true whenever any cookie exists for the URL afterwards.
        String newCookie = cookieManager.getCookie(requestUrl);
        return !TextUtils.isEmpty(newCookie);
    }

}
