/*
 * Shows a message dialog whose title and buttons appear only when their strings are non-empty,
 * sized as a fraction of the screen. The constructor fixes the window size, looks up views by
 * resource name through ResourceUtil, hides every optional view, and then shows only those the
 * given strings call for. Callers attach button handlers afterwards through the two listener
 * setters. Nothing shown here dismisses the dialog on a button click, so those handlers must do
 * it.
 */
package com.dramerix.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dramerix.sdk.utils.ResourceUtil;
import com.dramerix.sdk.utils.ScreenUtils;

public class CommonDialog extends Dialog {
    private TextView tvTitle, tvContent, tvCancel, tvOk;
    private View lineTitle, lineBtn, btnEmpty, rootView;
    private String strTitle, strContent, strCancel, strOk;

    /**
     * The order matters: setContentView must inflate the layout before initView looks up views,
     * and setViewVisibility reads the fields that initView fills.
     */
    public CommonDialog(@NonNull Context context, String title, @NonNull String content, String cancel, String ok) {
        super(context, ResourceUtil.getResStyle("dialog"));
        this.strTitle = title;
        this.strCancel = cancel;
        this.strContent = content;
        this.strOk = ok;
        setCanceledOnTouchOutside(false);
        setContentView(ResourceUtil.getLayoutId("dialog_common"));
        setSize();
        initView();
        setViewVisibility();
    }

    /**
     * In landscape, width and height are both 4/5 of the screen height, which makes a square
     * window. For example, 1920x1080 gives 864x864. In portrait, 1080x1920 gives 864 wide by 1152
     * high.
     */
    private void setSize() {
        int wid = ScreenUtils.getScreenWidth();
        int height = ScreenUtils.getScreenHeight();
        if (ScreenUtils.isLandscape()) {// 横屏
            wid = height = height * 4 / 5;
        } else {// 竖屏
            wid = wid * 4 / 5;
            height = height * 3 / 5;
        }
        getWindow().setLayout(wid, height);
    }

    private void initView() {
        tvTitle = findViewById(ResourceUtil.getResId("tv_dialog_title"));
        lineTitle = findViewById(ResourceUtil.getResId("view_dialog_title_line"));
        tvContent = findViewById(ResourceUtil.getResId("tv_dialog_content"));
        btnEmpty = findViewById(ResourceUtil.getResId("view_dialog_btn"));
        tvCancel = findViewById(ResourceUtil.getResId("tv_dialog_cancel"));
        tvOk = findViewById(ResourceUtil.getResId("tv_dialog_ok"));
        lineBtn = findViewById(ResourceUtil.getResId("view_dialog_btn_line"));
        rootView = findViewById(ResourceUtil.getResId("ly_dialog"));

        // Every optional view starts GONE, so setViewVisibility only has to switch on what
        // applies.
        tvTitle.setVisibility(View.GONE);
        lineTitle.setVisibility(View.GONE);
        btnEmpty.setVisibility(View.GONE);
        tvCancel.setVisibility(View.GONE);
        tvOk.setVisibility(View.GONE);
    }

    /**
     * An empty ok string means no buttons at all, even if cancel is set. Ok plus cancel shows both
     * buttons and btnEmpty. Ok alone shows lineBtn and centres the content with at least 2 lines.
     * A title hides lineBtn again.
     */
    private void setViewVisibility() {
        tvContent.setText(strContent);
        // Makes long content scroll inside the fixed-size window instead of being cut off.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        if (!TextUtils.isEmpty(strOk)) {
            tvOk.setText(strOk);
            tvOk.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(strCancel)) {
                tvCancel.setText(strCancel);
                btnEmpty.setVisibility(View.VISIBLE);
                tvCancel.setVisibility(View.VISIBLE);
            } else {
                lineBtn.setVisibility(View.VISIBLE);
                tvContent.setMinLines(2);
                tvContent.setGravity(Gravity.CENTER);
            }
        }
        if (!TextUtils.isEmpty(strTitle)) {
            tvTitle.setText(strTitle);
            tvTitle.setVisibility(View.VISIBLE);
            lineTitle.setVisibility(View.VISIBLE);
            lineBtn.setVisibility(View.GONE);
        }
    }

    public void setOkClickListener(View.OnClickListener okClickListener) {
        tvOk.setOnClickListener(okClickListener);
    }

    public void setCancelClickListener(View.OnClickListener cancelClickListener) {
        tvCancel.setOnClickListener(cancelClickListener);
    }

    /**
     * Replaces only the text; the gravity and minimum lines chosen at construction stay as they
     * were.
     */
    public void setStrContent(@NonNull String content) {
        if (tvContent != null) {
            tvContent.setText(content);
        }
    }

    public View getRootView() {
        return rootView;
    }

}
