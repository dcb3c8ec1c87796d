/*
 * Offers an app update. It shows the update text, and on OK it either opens a non-.apk URL in a
 * browser or downloads the APK through DownloadAsyncTask and launches the package installer. The
 * field type tracks progress: default, then downloading, then download finished; an error returns
 * it to default. Download callbacks only post messages 0 to 3 to the handler, which updates the
 * progress bar, labels and type. The constructor shows the dialog itself, through setData, only
 * when both the URL and the update text are non-empty. mustUpdate hides the cancel button, and the
 * dialog cannot be cancelled by the back key or an outside touch.
 */
package com.dramerix.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dramerix.sdk.thread.DownloadAsyncTask;
import com.dramerix.sdk.utils.ResourceUtil;
import com.dramerix.sdk.utils.ToastUtil;
import com.dramerix.sdk.utils.ToolUtil;

import java.io.File;

public class UpdateDialog extends Dialog implements View.OnClickListener {
    /**
     * These strings are looked up once, when the dialog is constructed.
     */
    private final String STR_UPDATE = ResourceUtil.getString("wan_tips_update");
    private final String STR_INSTALL = ResourceUtil.getString("wan_tips_install");
    private final String STR_LOADING = ResourceUtil.getString("wan_toast_download");
    private final String STR_COPY_URL = ResourceUtil.getString("wan_tips_copy_url");
    /**
     * These values of type are separate from the handler's message codes. For example, message 0
     * sets type to type_downloading, which is 1.
     */
    private final int type_default = 0;
    private final int type_downloading = 1;
    private final int type_download_finish = 2;
    private final int type_download_error = 3;
    private TextView tvOk, tvCancel, tvDownloadUrl, tvContent;
    private ProgressBar pbDownload;
    private DownloadAsyncTask downloadAsyncTask;
    private boolean mustUpdate;
    private int idTvOk, idTvCancel, idTvUrl;
    private int type = type_default;
    private String downloadUrl, updateContent, apkPath;
    private Activity context;
    private static final String STYLE_ID = "dialog";
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The maximum is reset to 100 here, so each progress arg1 is read as a percent.
            if (msg.what == 0) {// 开始
                type = type_downloading;
                pbDownload.setProgress(0);
                pbDownload.setMax(100);
                pbDownload.setVisibility(View.VISIBLE);
                tvOk.setText(STR_LOADING);
            } else if (msg.what == 3) {// 下载错误
                type = type_default;
                tvOk.setText(STR_UPDATE);
                pbDownload.setVisibility(View.INVISIBLE);
                System.out.println("download error:" + msg);
                toast(ResourceUtil.getString("wan_toast_update_fail"));
            } else if (msg.what == 1) {// 正在下载
                pbDownload.setProgress(msg.arg1);
                String percent = msg.arg1 + "%";
                tvDownloadUrl.setText(percent);
            } else if (msg.what == 2) {// 下载完成
                pbDownload.setVisibility(View.INVISIBLE);
                tvDownloadUrl.setText(STR_COPY_URL);
                type = type_download_finish;
                tvOk.setText(STR_INSTALL);
                installAPK();// 安装
            }
        }
    };

    public UpdateDialog(Activity context, String downloadUrl, String updateContent, boolean mustUpdate) {
        super(context, ResourceUtil.getResStyle(STYLE_ID));
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.updateContent = updateContent;
        this.mustUpdate = mustUpdate;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(ResourceUtil.getLayoutId("wan_dialog_update"));
        setSize();
        initView();
        setData();
    }

    /**
     * Landscape 2340x1080 gives a window 864 wide and 720 high. Portrait 1080x2340 also gives 864
     * by 720. On JELLY_BEAN_MR1 and later, getRealSize includes the system bars.
     */
    private void setSize() {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int wid, height;
        if (null == manager) {
            // 取不到WindowManager,直接获取屏幕大小
            wid = context.getResources().getDisplayMetrics().widthPixels;
            height = context.getResources().getDisplayMetrics().heightPixels;
        } else {
            Point point = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                manager.getDefaultDisplay().getRealSize(point);
            } else {
                manager.getDefaultDisplay().getSize(point);
            }
            DisplayMetrics outMetrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(outMetrics);
            wid = point.x;
            height = point.y;
        }
        if (height != -1 && wid != -1) {
            // 横屏
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                wid = height * 4 / 5;
                height = height * 2 / 3;
            } else { // 竖屏
                // The height must be taken from the full width before the width is reduced on the
                // next line.
                height = wid * 2 / 3;
                wid = wid * 4 / 5;
            }
            getWindow().setLayout(wid, height);
        }
    }

    /**
     * The ids are kept in fields because onClick compares clicked views against them.
     */
    private void initView() {
        idTvOk = ResourceUtil.getResId("tv_update_dialog_ok");
        idTvCancel = ResourceUtil.getResId("tv_update_dialog_cancel");
        idTvUrl = ResourceUtil.getResId("tv_update_dialog_url");
        tvOk = findViewById(idTvOk);
        tvCancel = findViewById(idTvCancel);
        tvDownloadUrl = findViewById(idTvUrl);
        tvContent = findViewById(ResourceUtil.getResId("tv_update_dialog_content"));
        pbDownload = findViewById(ResourceUtil.getResId("pb_update_dialog_url"));
        tvOk.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvDownloadUrl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A URL not ending in ".apk" always opens in a browser, whatever the state. For an APK, a
        // click during downloading does nothing.
        if (v.getId() == idTvOk) {
            if (!downloadUrl.endsWith(".apk")) {// 不是安装包，打开网页
                Uri uri = Uri.parse(downloadUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } else {
                if (type == type_default) {
                    download();
                } else if (type == type_download_finish) {
                    installAPK();
                }
            }
        } else if (v.getId() == idTvCancel) {
            dismiss();
        } else if (v.getId() == idTvUrl) {
            // Copying is ignored while downloading, since the label then shows the percent instead
            // of the URL.
            if (type != type_downloading) {
                ToolUtil.copy(downloadUrl);
            }
        }
    }

    /**
     * If either the URL or the text is empty, the dialog is never shown and its labels keep their
     * layout defaults.
     */
    private void setData() {
        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(updateContent)) {
            return;
        }
        tvContent.setText(updateContent);
        tvCancel.setText(ResourceUtil.getString("wan_tips_cancel"));
        tvOk.setText(STR_UPDATE);
        if (mustUpdate) {
            tvCancel.setVisibility(View.GONE);
        }
        show();
    }

    private void download() {
        downloadAsyncTask = DownloadAsyncTask.getInstance(context);
        // The callbacks touch no views and only post messages, so every UI change happens in
        // handleMessage.
        downloadAsyncTask.setOnDownloadListener(new DownloadAsyncTask.DownloadListener() {
            @Override
            public void onStart() {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onDownload(int progress) {
                Message message = new Message();
                message.arg1 = progress;
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onFinish(String filePath) {
                // An empty path sends no message, so the dialog stays in the downloading state.
                if (!TextUtils.isEmpty(filePath)) {
                    apkPath = filePath;
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onError(String msg) {
                handler.sendEmptyMessage(3);
            }
        });
        downloadAsyncTask.execute(downloadUrl);
    }

    /**
     * If the file is missing, the state goes back to default so that OK downloads again.
     */
    private void installAPK() {
        File file = new File(apkPath);
        if (!file.exists()) {
            toast(ResourceUtil.getString("wan_toast_install_fail"));
            type = type_default;
            tvOk.setText(STR_UPDATE);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri apkUri = Uri.fromFile(file);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = context.getPackageName() + ".fileprovider";
                apkUri = FileProvider.getUriForFile(context, authority, file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // NEW_TASK is added so the installer starts in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    private void toast(String msg) {
        ToastUtil.showShort(msg);
    }
}
