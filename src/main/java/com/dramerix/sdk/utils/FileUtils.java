/*
 * Writes to external storage in three ways: it saves a bitmap as a PNG and registers it with the
 * media gallery, it enqueues an APK download through DownloadManager, and it appends timestamped
 * text records to a per-user markdown file. Both storage paths are static fields computed when the
 * class loads, so contentPath needs AppUtils.getContext() to return a context at that moment.
 */
package com.dramerix.sdk.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FileUtils {

    /**
     * 保存至本地相册
     */
    private static String imgPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    private static String contentPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + AppUtils.getContext().getPackageName();

    public static void saveImage(Bitmap bitmap) {
        File path = new File(imgPath);
        Context context = AppUtils.getContext();

        if (!path.exists()) {
            path.mkdirs();
        }

        String fileName = String.valueOf(System.currentTimeMillis()) + ".png";
        try {
            File file = new File(path, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so compress ignores the quality value 90.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();

            //保存图片后发送广播通知更新数据库
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
            // 更新图库
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            context.sendBroadcast(intent);
            // insertImage stores its own copy in the media store, so the PNG written above is
            // removed after the scan broadcast.
            file.delete();
            ToastUtil.showLong(AppUtils.getContext().getString(ResourceUtil.getResStr("wan_toast_screen_shot_ok")));
            // The bitmap is recycled on success, so callers must not draw or reuse it after this
            // call; after an exception it is left untouched.
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过系统 DownloadManager 下载文件
     */
    public static void download(String url) {
        try {
            DownloadManager downloadManager = (DownloadManager) AppUtils.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            String fileName = (System.currentTimeMillis() / 1000) + "_" + url.substring(url.lastIndexOf("/") + 1);
            //设置下载路径和文件名
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            request.setDescription(ResourceUtil.getString("wan_tips_download"));
            // The MIME type is fixed to an Android package, whatever the URL points to.
            request.setMimeType("application/vnd.android.package-archive");
            //是否在 Downloads UI 中显示下载项
            request.setVisibleInDownloadsUi(true);
            long downloadId = 0;
            if (downloadManager != null) {
                downloadId = downloadManager.enqueue(request);
            }
            // The download id is stored as a preference key with the value true; with no
            // DownloadManager available the key is "0".
            SpUtil.put(String.valueOf(downloadId), true);
        } catch (Exception e) {
            LogUtil.i("download error: " + e.getMessage());
            // Any failure, such as a URI that DownloadManager.Request refuses, shows the error
            // toast.
            ToastUtil.showShort(ResourceUtil.getString("wan_tips_download_error"));
        }
    }

    /**
     * 将内容字符串写入本地文件
     */
    public static synchronized void writeStringToFile(String content) {
        // The method is synchronized, so records written from different threads of this process
        // land whole rather than interleaved.
        String record;
        FileWriter fw = null;
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            // The timestamp always uses GMT+08, whatever the device time zone.
            df.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            record = df.format(curDate);
            LogUtil.i("record:" + record);

            File dir = new File(contentPath);
            if (!dir.exists()) {
                // mkdir creates only the last directory level; if its parent is missing, the
                // FileWriter below fails with an IOException that is only printed.
                dir.mkdir();
            }

            File file = new File(contentPath + "/" + SpUtil.getUserId() + ".md");
            // Opened in append mode, so each call adds one block to <contentPath>/<userId>.md: a
            // blank line, a starred header with the time, the content and a line break.
            fw = new FileWriter(file, true);
            fw.write("\r\n"); // 换行
            fw.write("************** " + record + " ******************");
            fw.write("\r\n"); // 换行
            fw.write(content);
            fw.write("\r\n"); // 换行
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
