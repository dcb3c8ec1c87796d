/*
 * Runtime permission helpers for an Activity. hasPermission treats a permission as granted when it
 * is empty, or when the app's targetSdkVersion or the device's SDK level is below 23; otherwise it
 * asks ContextCompat. requestPermission passes each permission through hasPermission and asks for
 * only the missing ones in a single call, so the answer arrives in the activity's permission
 * result callback under the given request code.
 */
package com.dramerix.sdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限管理工具
 * <p>
 * targetSdk 或系统版本低于 23 将没有权限问题。高于 23 时，app 授权后用户可以随时取消权限
 * <p>
 */

public class PermissionHelper {

    /**
     * Request codes offered to callers for use as reqCode.
     */
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 111;
    public static final int REQUEST_READ_PHONE_STATE = 112;
    public static final int REQUEST_APK_INSTALL = 113;


    /**
     * 判断是否有某项权限
     *
     * @param permission 权限
     * @return true 有, false 没有
     */
    public static boolean hasPermission(Activity context, String permission) {
        boolean result = true;
        if (TextUtils.isEmpty(permission)) return result;//空权限直接返回
        if ((context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            int cg = ContextCompat.checkSelfPermission(context, permission);
            result = cg == PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }

    /**
     * 请求权限
     *
     * @param reqCode     请求代码
     * @param permissions 请求的权限
     */
    public static void requestPermission(Activity context, int reqCode, String... permissions) {
        if (permissions.length == 0) return;  // 没有权限则不用请求
        List<String> noPermission = new ArrayList<>();
        for (String permit : permissions) {
            if (!hasPermission(context, permit)) {
                noPermission.add(permit);
            }
        }

        // If every permission is already held, no request is made at all.
        if (noPermission.size() > 0) {
            String[] requestPermissions = noPermission.toArray(new String[noPermission.size()]);
            ActivityCompat.requestPermissions(context, requestPermissions, reqCode);
        }
    }
}
