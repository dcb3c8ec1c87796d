/*
 * Lets the WebView load web links itself and stops every other scheme from loading.
 */
package com.dramerix.sdk.web;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 游戏的 http(s) 页面在 WebView 内打开
 */
public class WanWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String scheme = request.getUrl().getScheme();
        // Returning false lets the WebView load http and https itself. Any other scheme, or none,
        // returns true and is not loaded.
        return !"http".equals(scheme) && !"https".equals(scheme);
    }
}
