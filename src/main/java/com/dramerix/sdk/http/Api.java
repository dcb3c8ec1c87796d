/*
 * Builds the server endpoint URLs from Constants.API_BASE plus "/h5". Most end in "token=" for the
 * caller to append the session token. The verify URL has a %s filled with the pay type, and the
 * log URL ends in "sign=" for a signature.
 */
package com.dramerix.sdk.http;

import com.dramerix.sdk.config.Constants;

/**
 * Describe : 网络请求URL
 */
public class Api {

    public static final String BASE_URL = Constants.API_BASE+"/h5";
    /**
     * 支付初始化（下单）
     */
    public static final String URL_SDK_PAY_INIT = BASE_URL + "/pay/init?token=";
    /**
     * 获取支付密钥
     */
    public static final String URL_SDK_PAY_KEY = BASE_URL + "/sdk/setting?token=";
    /**
     * 支付成功校验
     */
    public static final String URL_SDK_PAY_CALLBACK = BASE_URL + "/pay/verify/%s?token=";
    /**
     * 服务器日志上传
     */
    public static final String URL_SDK_UPLOAD_LOG = BASE_URL + "/game/sdklog?sign=";

}
