/*
 * Turns on JavaScript, DOM storage and cookies for a WebView, including third-party cookies for
 * that view.
 */
package com.dramerix.sdk.web;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 游戏页面所需的 WebView 设置
 */
public class WebHelper {

    public static void init(Activity context, WebView webView) {
        WebSettings settings = webView.getSettings();
        // AndroidBox 接口需要 JavaScript
        settings.setJavaScriptEnabled(true);
        // DOM storage gives pages localStorage and sessionStorage.
        settings.setDomStorageEnabled(true);
        // CookieManager is process-wide, so accepting cookies applies to every WebView in the app,
        // while third-party cookies are enabled only for this one.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }
}
