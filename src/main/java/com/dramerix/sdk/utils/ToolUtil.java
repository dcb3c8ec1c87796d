package com.dramerix.sdk.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ToolUtil {
    /**
     * Information to copy(复制信息)
     */
    public static void copy(String msg) {
        // The label is not shown to the user. It only describes the clip.
        ClipboardManager clipboardManager = (ClipboardManager) AppUtils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        /* Create a new ClipData.(这里的Label是任意值) */
        ClipData clipData = ClipData.newPlainText("Label", msg);
        /* Set it as primary clip data to copy text to the clipboard.(将ClipData内容放到系统剪贴板里。) */
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(clipData);
        } else {
            clipboardManager.setText(msg);
        }

        // The confirmation text comes from the string resource named wan_toast_copy, shown after
        // the clipboard is updated.
        ToastUtil.showShort(ResourceUtil.getString("wan_toast_copy"));
    }
}
