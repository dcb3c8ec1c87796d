/*
 * Wraps the AppsFlyer SDK for attribution and event tracking. init must run first and succeeds
 * only when the config holds a non-empty aFDevKey. It then sets isInit, which eventCount checks,
 * so events sent before init or without a key are dropped. registerSuccess and paySuccess build
 * the standard registration and purchase events and route them through eventCount.
 */
package com.dramerix.sdk.appsfly;

import android.app.Application;
import android.text.TextUtils;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.dramerix.sdk.config.ConfigUtil;
import com.dramerix.sdk.utils.AppUtils;
import com.dramerix.sdk.utils.DeviceUtils;
import com.dramerix.sdk.utils.EventCountUtils;
import com.dramerix.sdk.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyHelper {

    /**
     * Set once by init and never reset; eventCount sends nothing while it is false.
     */
    private static boolean isInit = false;

    /**
     * 初始化appsFly
     */
    public static void init(Application context){
        String afDevKey = ConfigUtil.instance().getString("aFDevKey");
        if(TextUtils.isEmpty(afDevKey)){
            LogUtil.e("af is not use!!");
            return;
        }
        isInit = true;
        LogUtil.e("af init");
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {

            }
            @Override
            public void onInstallConversionFailure(String s) {

            }
            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }
            @Override
            public void onAttributionFailure(String s) {

            }
        };
        // senderId is null when the config lacks aFFireBaseSenderId, since ConfigUtil.getString
        // returns null for missing keys.
        String senderId = ConfigUtil.instance().getString("aFFireBaseSenderId");
        AppsFlyerLib.getInstance().enableUninstallTracking(senderId);
        AppsFlyerLib.getInstance().init(afDevKey,conversionDataListener,context);
        AppsFlyerLib.getInstance().setImeiData(DeviceUtils.getIMei());
        AppsFlyerLib.getInstance().setAndroidIdData(DeviceUtils.getAndroidId());
        // Tracking starts only after the key, the listener and the device identifiers are set on
        // the shared instance.
        AppsFlyerLib.getInstance().startTracking(context);
    }

    /**
     * 获取AppsFly ID
     */
    public static String getAFId(){
        // Does not check isInit, so it runs whether or not init succeeded.
        return AppsFlyerLib.getInstance().getAppsFlyerUID(AppUtils.getContext());
    }


    /**
     * 事件统计
     */
    public static void eventCount(String eventName , Map<String, Object> eventValues){
        if(!TextUtils.isEmpty(eventName) && isInit){
            LogUtil.i("appsFly count event: " + eventName);
            AppsFlyerLib.getInstance().trackEvent(AppUtils.getContext(),eventName,eventValues);
        }
    }

    /**
     * 注册成功通知AppsFly
     */
    public static void registerSuccess(){
        AppsFlyHelper.eventCount(AFInAppEventType.COMPLETE_REGISTRATION,null);
    }

    /**
     * 支付成功通知Appsfly
     */
    public static void paySuccess(String amount,String currency ,String orderId){
        Map<String, Object> eventValues = new HashMap<String, Object>();
        // Revenue is stored as the cleaned string from getPrice, not as a number.
        eventValues.put(AFInAppEventParameterName.REVENUE, getPrice(amount));
        eventValues.put(AFInAppEventParameterName.CURRENCY, currency);
        eventValues.put("order_id", orderId);
        AppsFlyHelper.eventCount(AFInAppEventType.PURCHASE,eventValues);
    }

    /**
     * 提取金额
     */
    private static String getPrice(String str) {
        // Null or empty amounts report a revenue of "0".
        if(TextUtils.isEmpty(str)){
            return "0";
        }
        str = EventCountUtils.decimalCommaToDot(str);
        // Keeps only digits and dots, in their order: if the string reaching this loop is "US$
        // 4.99", the result is "4.99", and a string with no digits or dots gives an empty result.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c >= '0' && c <= '9') {
                stringBuilder.append(c);
            } else if (c == '.') {
                stringBuilder.append(c);
            }
        }
        return stringBuilder.toString();
    }
}
