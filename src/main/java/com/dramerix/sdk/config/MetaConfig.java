/*
 * Reads a config entry packed inside the installed APK's META-INF folder and exposes it through a
 * lazily built singleton. The constructor opens the APK as a zip and takes the first entry, in
 * enumeration order, whose name starts with META-INF/package_config. It accepts plain or
 * Base64-encoded JSON using the same brace check as ConfigUtil. If no entry matches, or an IO or
 * JSON error occurs, json stays null and getString and getInt log and return null and -1.
 */
package com.dramerix.sdk.config;

import android.content.pm.ApplicationInfo;
import android.util.Base64;

import com.dramerix.sdk.utils.AppUtils;
import com.dramerix.sdk.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取APK内META-INF/package_config配置
 */
public class MetaConfig {

    private static MetaConfig xdConfig;
    /**
     * Null until a matching entry parses; getJson passes that null on to callers.
     */
    private JSONObject json;

    /**
     * 构造函数
     */
    private MetaConfig() {
        json = null;
        ApplicationInfo appinfo = AppUtils.getContext().getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        // Matched with startsWith, so any entry whose name begins with this prefix counts, and the
        // loop stops at the first one.
        String key = "META-INF/" + Constants.CONFIG_NAME;

        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith(key)) {
                    InputStream iStream = zipFile.getInputStream(entry);
                    byte[] buffer = new byte[1024];
                    StringBuffer sb = new StringBuffer();
                    int len = 0;
                    while ((len = iStream.read(buffer)) != -1) {
                        sb.append(new String(buffer, 0, len));
                    }
                    iStream.close();
                    String config = sb.toString();
                    String base64Str = null;
                    try {
                        byte[] bytes = Base64.decode(config.getBytes(), Base64.DEFAULT);
                        base64Str = new String(bytes, "UTF8");
                    } catch (Exception e) {
                        //非Base64内容，保持原文
                    }

                    // Decoded text is used only when it is wrapped in braces; otherwise the raw
                    // entry text is parsed.
                    if (base64Str != null && base64Str.startsWith("{") && base64Str.endsWith("}")) {
                        config = base64Str;
                    }
                    // A JSONException here skips the assignment, leaving json null.
                    this.json = new JSONObject(config);

                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            LogUtil.e("MetaConfig:json Formatting error");
            e.printStackTrace();
        } finally {
            // Runs on success, after the break and after either caught exception, so the zip is
            // released whenever it was opened.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取配置文件单例
     */
    public static MetaConfig instance() {
        if (xdConfig == null) {
            synchronized (MetaConfig.class) {
                if (xdConfig == null) {
                    xdConfig = new MetaConfig();
                }
            }
        }
        return xdConfig;
    }

    /**
     * json数据
     */
    public JSONObject getJson() {
        return json;
    }

    /**
     * 获取配置项
     */
    public String getString(String key) {
        String str = null;
        if (json == null) {
            LogUtil.e("getString , MetaConfig is not exist");
        } else {
            try {
                str = this.json.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return str;
    }

    /**
     * 获取配置项
     */
    public int getInt(String key) {
        // -1 is the result for a missing config, a missing key or a non-integer value.
        int intValue = -1;
        if (json == null) {
            LogUtil.e("getInt , MetaConfig is not exist");
        } else {
            try {
                intValue = this.json.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return intValue;
    }
}
