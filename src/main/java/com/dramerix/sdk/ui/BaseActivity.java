/*
 * Base screen that records itself as context and then calls initView before initData. It forwards
 * resume and pause to the Adjust helper and turns the back key into an exit confirmation.
 */
package com.dramerix.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dramerix.sdk.utils.AdjustHelper;
import com.dramerix.sdk.utils.DialogUtils;
import com.dramerix.sdk.utils.ToastUtil;

/**
 * Activity基类：onCreate 中依次调用 initView、initData
 */
public abstract class BaseActivity extends Activity {

    protected Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the two init hooks so subclasses can use context inside them.
        context = this;
        initView();
        initData();
    }

    /**
     * 初始化界面
     */
    public abstract void initView();

    /**
     * 初始化数据
     */
    public abstract void initData();

    public void toastMsg(String msg) {
        ToastUtil.showShort(msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdjustHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdjustHelper.onPause();
    }

    /**
     * 返回键弹出退出确认框，确定后关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default back handling does not close the screen;
        // it closes only when the dialog's callback calls finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogUtils.showExitDialog(context, new DialogUtils.DialogClickCallBack() {
                @Override
                public void onClick(Dialog dialog, int requestCode) {
                    finish();
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
