/*
 * Chrome client whose legacy file-chooser entry points have empty bodies, so nothing happens when
 * they are called unless a subclass supplies them.
 */
package com.dramerix.sdk.web;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * 低版本 WebView 通过这三个方法选择文件，由页面所在的 Activity 重写
 */
public class WanWebChromeClient extends WebChromeClient {

    public void openFileChooser(ValueCallback<Uri> valueCallback) {
    }

    /**
     * Takes a raw ValueCallback, unlike the other two overloads.
     */
    public void openFileChooser(ValueCallback valueCallback, String acceptType) {
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
    }
}
