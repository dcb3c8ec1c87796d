/*
 * Resolves resource names to ids in the application's package at run time. Each typed getter goes
 * through the same lookup, passing a different resource type.
 */
package com.dramerix.sdk.utils;

import android.content.Context;

/**
 * 按名称获取资源id
 */
public class ResourceUtil {

    private static int getIdentifier(String name, String type) {
        Context context = AppUtils.getContext();
        // Returns 0 when no resource with that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getResId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getResStr(String name) {
        return getIdentifier(name, "string");
    }

    public static int getResStyle(String name) {
        return getIdentifier(name, "style");
    }

    public static int getResDraw(String name) {
        return getIdentifier(name, "drawable");
    }

    /**
     * 按名称获取字符串内容
     */
    public static String getString(String name) {
        // An unknown name gives id 0, which getString rejects with Resources.NotFoundException.
        return AppUtils.getContext().getString(getResStr(name));
    }
}
