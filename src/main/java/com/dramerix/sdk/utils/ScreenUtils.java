/*
 * Helpers for screen size, orientation and window capture. The size and orientation readers use
 * the application resources from AppUtils.
 */
package com.dramerix.sdk.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * 屏幕工具
 */
public class ScreenUtils {

    public static int getScreenWidth() {
        // Pixels for the current orientation, so width and height swap when the device rotates.
        return AppUtils.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return AppUtils.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isLandscape() {
        return AppUtils.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 截取当前窗口内容
     *
     * @param withStatusBar false 时去掉状态栏部分
     */
    public static Bitmap screenShot(Activity activity, boolean withStatusBar) {
        View view = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        if (withStatusBar) {
            return bitmap;
        }
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        // Clamped to the range 0 to height-1 so at least one row remains: with a 1920-pixel window
        // and frame.top 72, the result is 1848 rows high.
        int top = Math.max(0, Math.min(frame.top, bitmap.getHeight() - 1));
        // Returns a new bitmap cut from the full capture.
        return Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), bitmap.getHeight() - top);
    }
}
