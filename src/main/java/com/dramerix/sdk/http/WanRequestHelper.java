/*
 * Builds the SDK's server requests from SpUtil values and passes them to the WanRequest singleton.
 * Pay key and order creation post unsigned JSON maps with the session token in the URL. Pay
 * verification posts a ready JSON string to a URL formatted with the pay type, and log upload
 * saves the text to a local file before posting it signed. Results arrive on the given
 * HttpCallback on the main thread.
 */
package com.dramerix.sdk.http;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dramerix.sdk.bean.PayInfo;
import com.dramerix.sdk.callback.HttpCallback;
import com.dramerix.sdk.utils.FileUtils;
import com.dramerix.sdk.utils.JsonUtils;
import com.dramerix.sdk.utils.SpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Describe : 网络请求帮助类
 */
public class WanRequestHelper {

    /**
     * 支付类别密钥，所有支付方式统一个接口
     *
     * @param context          android.app.Activity
     * @param keyType          String GooglePayUtils.PAY_TYPE
     * @param callBackListener
     */
    public static void getPayKey(final Activity context, final String keyType, final HttpCallback callBackListener) {
        // The stored token is appended to the URL as is, without URL encoding.
        String token = SpUtil.getSdkToken();
        String url = Api.URL_SDK_PAY_KEY + token;
        Map<String, Object> params = new HashMap<>();
        params.put("type", keyType);
        WanRequest.getInstance().post(context, url, params,
                false, callBackListener);
    }

    /**
     * 支付成功回调 google
     *
     * @param context android.app.Activity
     */
    public static void getPayCallback(Activity context, String keyType, String params, final HttpCallback callBackListener) {
        String token = SpUtil.getSdkToken();
        // For example, keyType "google" fills the %s and gives a URL ending
        // "/h5/pay/verify/google?token=" followed by the token.
        String url = String.format(Api.URL_SDK_PAY_CALLBACK, keyType) + token;
        WanRequest.getInstance().pay(context, url, params, callBackListener);
    }

    /**
     * @param context           android.app.Activity
     * @param payInfo           com.dramerix.sdk.bean.PayInfo
     * @param callBackListener -
     */
    public static void getOrder(Activity context, @NonNull PayInfo payInfo, final HttpCallback callBackListener) {
        Map<String, Object> map = new HashMap<>();
        map.put("extra_info", payInfo.getExtraInfo());
        map.put("amount", payInfo.getMoney());
        map.put("product_name", payInfo.getProductName());
        map.put("product_id", payInfo.getProductId());
        // Role info is turned into a JSON string and placed inside the map, so it is sent as a
        // nested string, not a nested object.
        map.put("role_info", JsonUtils.mapToJsonString(payInfo.getRoleInfo().getJson()));
        String url = Api.URL_SDK_PAY_INIT + SpUtil.getSdkToken();
        WanRequest.getInstance().post(context, url, map, false, callBackListener);
    }

    /**
     * @param context           android.app.Activity
     * @param content           String
     * @param callBackListener -
     */
    public static void uploadLog(Activity context, String content, final HttpCallback callBackListener) {
        // Empty or null content writes nothing and sends nothing.
        if (!TextUtils.isEmpty(content)) {
            FileUtils.writeStringToFile(content);
            Map<String, Object> params = new HashMap<>();
            params.put("tag", "android");
            params.put("package_id", SpUtil.getGameId());
            params.put("user_id", SpUtil.getUserId());
            // The timestamp uses the fixed GMT+08 zone, whatever the device's zone, and is put on
            // its own line before the content.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(System.currentTimeMillis());
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            String currentTime = formatter.format(date);
            params.put("content", currentTime + "\n" + content);
            // The only signed call: WanRequest.post appends a sign computed from the JSON body to
            // the URL ending in "sign=".
            WanRequest.getInstance().post(context, Api.URL_SDK_UPLOAD_LOG, params, true, callBackListener);
        }
    }

}
