/*
 * Signs request text with HMAC-SHA256, using the stored app key, and returns the digest as
 * lowercase hex.
 */
package com.dramerix.sdk.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求签名
 */
public class DesTool {

    /**
     * 以渠道key对请求内容做 HmacSHA256，返回十六进制字符串
     */
    public static String getSign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // The key is read on every call, so a changed app key takes effect for the next
            // signature.
            mac.init(new SecretKeySpec(SpUtil.getAppKey().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sign = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                // For %x, Java formats a byte as unsigned: -1 gives "ff" and 10 gives "0a", so the
                // 32-byte digest yields 64 characters.
                sign.append(String.format("%02x", b));
            }
            return sign.toString();
        } catch (Exception e) {
            // Any failure yields an empty signature instead of an exception.
            LogUtil.e("sign error: " + e.getMessage());
            return "";
        }
    }
}
