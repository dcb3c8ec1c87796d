/*
 * Builds CommonDialog popups and routes both of their buttons into one DialogClickCallBack,
 * passing TAG_OK or TAG_CANCEL as the request code. showCommonDialog never dismisses anything
 * itself, so each wrapper's callback must call dismiss. The exit dialog forwards only the OK press
 * to the caller.
 */
package com.dramerix.sdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.dramerix.sdk.ui.CommonDialog;

public class DialogUtils {
    /**
     * Request codes handed to DialogClickCallBack.onClick that tell the ok button from the cancel
     * button.
     */
    public static final int TAG_OK = 103;
    public static final int TAG_CANCEL = 104;

    public static void showH5MsgDialog(Context context, String msg) {
        String okText = context.getResources().getString(ResourceUtil.getResStr("wan_tips_ok"));
        // No cancel text is passed and the callback only dismisses, so this is a notice with a
        // fixed "tips" title.
        showCommonDialog(context, "tips", msg, null, okText, new DialogClickCallBack() {
            @Override
            public void onClick(Dialog dialog, int requestCode) {
                dialog.dismiss();
            }
        });
    }

    public static void showExitDialog(Context context, DialogClickCallBack clickCallBack) {
        String content = context.getResources().getString(ResourceUtil.getResStr("wan_tips_exit"));
        String cancelText = context.getResources().getString(ResourceUtil.getResStr("wan_tips_cancel"));
        String okText = context.getResources().getString(ResourceUtil.getResStr("wan_tips_ok"));
        showCommonDialog(context, null, content, cancelText, okText, new DialogClickCallBack() {
            @Override
            public void onClick(Dialog dialog, int requestCode) {
                // Cancel never reaches clickCallBack; the caller's handler runs before dismiss,
                // while the dialog is still showing.
                if (requestCode == TAG_OK) {
                    if (clickCallBack != null) {
                        clickCallBack.onClick(dialog, requestCode);
                    }
                }
                dialog.dismiss();
            }
        });
    }

    private static CommonDialog showCommonDialog(Context context, String title, @NonNull String content, String cancelText, String okText, final DialogClickCallBack clickCallBack) {
        final CommonDialog commonDialog = new CommonDialog(context, title, content, cancelText, okText);
        // Tapping outside cannot close the dialog, so only the two buttons end it.
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallBack != null) {
                    clickCallBack.onClick(commonDialog, TAG_CANCEL);
                }
            }
        });

        commonDialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallBack != null) {
                    clickCallBack.onClick(commonDialog, TAG_OK);
                }
            }
        });
        commonDialog.show();
        return commonDialog;
    }

    public interface DialogClickCallBack {
        void onClick(Dialog dialog, int requestCode);
    }
}
