/*
 * Application subclass that publishes its application context through a static getter, then starts
 * the tracking helpers and the ad-id lookup in the order listed each time the process is created.
 */
package com.dramerix.sdk.application;

import android.app.Application;
import android.content.Context;

import com.dramerix.sdk.appsfly.AppsFlyHelper;
import com.dramerix.sdk.googlepay.GoogleUtil;
import com.dramerix.sdk.utils.AdjustHelper;
import com.dramerix.sdk.utils.LogUtil;

/**
 * 保存全局Context，并启动各统计SDK
 */
public class BaseApplication extends Application {

    /**
     * Null until onCreate runs, so getContext returns null before then.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 配置、日志等工具类都依赖此Context，必须最先设置
        context = getApplicationContext();
        AdjustHelper.initApplication(this);
        AppsFlyHelper.init(this);
        GoogleUtil.getGoogleAdId();
        LogUtil.showSdkInfo();
    }
}
