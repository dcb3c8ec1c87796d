/*
 * Shows a loading dialog that neither the back key nor an outside touch can close, so callers must
 * dismiss it themselves; its text can be changed with setLoadingMsg.
 */
package com.dramerix.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dramerix.sdk.utils.ResourceUtil;

public class LoadingDialog extends Dialog {

    private TextView tvMsg;

    public LoadingDialog(Context context) {
        super(context, ResourceUtil.getResStyle("dialog"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(ResourceUtil.getLayoutId("wan_dialog_loading"));
        tvMsg = findViewById(ResourceUtil.getResId("tv_wan_loading_msg"));
    }

    public void setLoadingMsg(String msg) {
        if (tvMsg != null) {
            tvMsg.setText(msg);
        }
    }
}
