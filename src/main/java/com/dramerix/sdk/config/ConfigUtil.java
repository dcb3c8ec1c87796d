/*
 * Loads two JSON configs from the app's assets once, in a lazily created singleton, and serves
 * lookups from them. Each file may be plain JSON or Base64-encoded JSON; getConfigContent uses the
 * decoded text only when it is wrapped in braces and otherwise keeps the raw text. getString,
 * getBoolean and the named getters read WanConfig and return null or false for a missing key.
 * getSdkString and its getters read SDKConfig and return an empty string instead.
 */
package com.dramerix.sdk.config;

import android.util.Base64;

import com.dramerix.sdk.utils.AppUtils;
import com.dramerix.sdk.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取assets目录下的配置文件
 */
public class ConfigUtil {

    /**
     * volatile so the double-checked locking in instance() publishes the fully built object to
     * other threads.
     */
    private static volatile ConfigUtil wanConfig;

    private JSONObject json;
    private JSONObject sdkJson;

    /**
     * 构造函数
     */
    private ConfigUtil() {
        // Empty until parsed, so a missing or malformed file gives the getters' defaults.
        json = new JSONObject();
        sdkJson = new JSONObject();
        // Both reads go through AppUtils.getContext(); any failure there is caught and logged
        // inside getConfigContent and yields null content.
        String config = this.getConfigContent(Constants.SDK_AS_CONFIG_NAME);
        String sdkConfig = this.getConfigContent(Constants.SDK_AS_CONFIG_DATA);

        try {
            this.json = new JSONObject(config);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            LogUtil.e("WanConfig文件内容格式有误！");
        }

        try {
            this.sdkJson = new JSONObject(sdkConfig);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            LogUtil.e("SDKConfig文件内容格式有误！");
        }
    }

    /**
     * 获取配置文件单例
     */
    public static ConfigUtil instance() {
        if (wanConfig == null) {
            synchronized (ConfigUtil.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance.
                if (wanConfig == null) {
                    wanConfig = new ConfigUtil();
                }
            }
        }
        return wanConfig;
    }

    /**
     * 读取assets配置文件内容
     */
    private String getConfigContent(String fileName) {
        String content = null;
        InputStream iStream;
        try {
            iStream = AppUtils.getContext().getAssets().open(fileName);
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int len = 0;
            while ((len = iStream.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            iStream.close();
            content = output.toString();
            String base64Str = null;
            try {
                byte[] bytes = Base64.decode(content.getBytes(), Base64.DEFAULT);
                base64Str = new String(bytes, "UTF8");
            } catch (Exception e) {
                //非Base64内容，保持原文
            }

            // The decoded text replaces the raw content only when it starts with "{" and ends with
            // "}"; a decode failure leaves base64Str null, so the raw text stands.
            if (base64Str != null && base64Str.startsWith("{") && base64Str.endsWith("}")) {
                content = base64Str;
            }

        } catch (Exception e) {
            // A missing asset or a read failure returns null.
            LogUtil.e(fileName + "文件缺失或内容格式有误！");
        }
        return content;
    }

    /**
     * 获取配置项
     */
    public String getString(String key) {
        String str = null;
        try {
            str = this.json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }


    /**
     * 获取配置项
     */
    public boolean getBoolean(String key) {
        boolean bool = false;
        try {
            bool = this.json.getBoolean(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bool;
    }

    /**
     * 获取游戏ID
     */
    public String getGameId() {
        return getString("gameId");
    }

    /**
     * 获取渠道ID
     */
    public String getChannelId() {
        return getString("channelId");
    }

    /**
     * 获取渠道key
     */
    public String getChannelKey() {
        return getString("channelKey");
    }

    /**
     * 获取adjustToken
     */
    public String getAdjustAppToken() {
        return this.getString("adJustAppToken");
    }

    /**
     * 获取adjust支付事件key
     */
    public String getAdjustPayKey() {
        return this.getString("adJustPayKey");
    }

    /**
     * 获取adjust注册事件key
     */
    public String getAdjustRegisterKey() {
        return this.getString("adJustRegisterKey");
    }

    /**
     * 获取adjust签名key
     */
    public String getAdjustSdkSignKey() {
        return this.getString("adJustSdkSignKey");
    }



    public String getSdkString(String key) {
        // Starts as an empty string, so a missing SDKConfig key yields "" rather than the null
        // that getString gives.
        String str = "";
        try {
            str = this.sdkJson.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 获取SDK版本
     */
    public String getSdkVersion() {
        return getSdkString("sdkVersion");
    }

    /**
     * 获取SDK接口地址
     */
    public String getSdkBaseUrl() {
        return getSdkString("sdkUrl");
    }

    /**
     * 获取SDK标识
     */
    public String getSdkTag() {
        return getSdkString("sdkTag");
    }
}
