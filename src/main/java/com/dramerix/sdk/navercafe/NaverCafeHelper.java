/*
 * Wraps the Glink SDK for a Naver Cafe. init checks the context, client id and client secret, and
 * if any is missing it logs an error and returns without initializing; otherwise it passes them
 * with the cafe id to Glink.init. startHome always hides the floating widget before it opens the
 * cafe home.
 */
package com.dramerix.sdk.navercafe;

import android.content.Context;
import android.text.TextUtils;

import com.dramerix.sdk.utils.LogUtil;
import com.naver.glink.android.sdk.Glink;

public class NaverCafeHelper {

    public static void init(Context context, int naverCafeId, String naverCafeClientId,
                            String naverCafeClientSecret){

        if(context == null){
            LogUtil.e( "naver sdk init error: context is empty!");
            return;
        }

        if (TextUtils.isEmpty(naverCafeClientId)){
            LogUtil.e( "naver sdk init error: clientId is empty!");
            return;

        }

        if (TextUtils.isEmpty(naverCafeClientSecret)){
            LogUtil.e( "naver sdk init error: clientSecret is empty!");
            return;

        }

        LogUtil.i( "naver sdk init!!");
        // Glink.init takes the cafe id last, which differs from the order of init's own
        // parameters.
        Glink.init(context, naverCafeClientId, naverCafeClientSecret,
                naverCafeId);

    }


    /*隐藏浮动按钮后打开 Naver Cafe 首页*/
    public static void startHome(Context context){
        setFloatViewVisible(context,false);
        Glink.startHome(context);
    }

    // 浮动按钮始终设定为隐藏，isShow 不起作用。
    public static void setFloatViewVisible(Context context,boolean isShow){
        Glink.showWidgetWhenUnloadSdk(context,false);
    }
}
