/*
 * Downloads the file at the URL given as the first execute argument into an xdDownload folder on
 * external storage, and reports to an optional DownloadListener. onPreExecute calls onStart, and
 * the background loop publishes a percentage after each read of up to 1 KB. onPostExecute then
 * calls onFinish with the saved path, or onError with the exception message. The apkPath field
 * links the background and UI stages: it is set to the target path before writing and set back to
 * null on any exception.
 */
package com.dramerix.sdk.thread;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadAsyncTask extends AsyncTask<String, Integer, String> {

    private String downloadFolderName = Environment.getExternalStorageDirectory() + File.separator + "xdDownload"; // 下载后 apk文件保存目录

    String apkPath;

    public interface DownloadListener{
        void onStart();

        void onDownload(int progress);

        void onFinish(String filePath);

        void onError(String msg);
    }

    private DownloadListener downloadListener;

    private DownloadAsyncTask(Context context){

    }

    public static DownloadAsyncTask getInstance(Context context){
        return new DownloadAsyncTask(context);
    }

    /**
     * Must be set before execute for onStart to be reported, because onPreExecute reads it as the
     * task starts.
     */
    public void setOnDownloadListener(DownloadListener downloadListener){
        this.downloadListener = downloadListener;
    }

    @Override
    protected String doInBackground(String ... params) {//params 是个数组

        try {
            URL url = new URL(params[0]);//下载路径
            URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // 获取下载的目标路径
            String targetUrl = urlConnection.getURL().getFile();
            // Keeps the last path segment with its leading separator, so /files/app.apk gives
            // /app.apk. A URL with an empty path makes lastIndexOf return -1, so substring throws
            // and the task reports onError.
            String apkName = targetUrl.substring(targetUrl.lastIndexOf(File.separator));
            // getContentLength returns -1 when the length is unknown; in that case the progress
            // step below reports 0 throughout.
            long totalSize = urlConnection.getContentLength();
            // 获取下载输入流，内容读取反馈给对应的 FileOutputStream
            InputStream inputStream = urlConnection.getInputStream();


            File folder = new File(downloadFolderName);
            if(!folder.exists()){
                folder.mkdir();
            }
            apkPath = downloadFolderName+"/"+apkName;
            System.out.println(apkPath);
            // Any earlier file with the same name is removed before writing.
            File oldFile = new File(apkPath);
            if(oldFile.exists()){
                oldFile.delete();
            }

            byte[] buff = new byte[1024];
            int len;
            long readTotalSize = 0;
            OutputStream outputStream = new FileOutputStream(apkPath);
            while ((len = inputStream.read(buff)) != -1){
                outputStream.write(buff,0,len);

                // update process
                readTotalSize = readTotalSize + len;
                // Percentage from the bytes read, e.g. 512000 of 1024000 bytes gives 50. Long
                // arithmetic keeps the product by 100 from overflowing for large files.
                long readProgress = totalSize > 0 ? readTotalSize*100/totalSize : 0;
                publishProgress((int)readProgress);//调用onProgressUpdate
            }
            outputStream.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // The error message goes to onPostExecute, which reports it on the UI thread.
            apkPath = null;
            return e.getMessage();
        }
        return null;
    }

    // 后台任务执行完毕后，自动在UI线程中调用该方法；下载失败时 apkPath 为空，只回调 onError
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if(downloadListener != null){
            if (apkPath == null) {
                downloadListener.onError(s);
            } else {
                downloadListener.onFinish(apkPath);
            }
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // 预执行任务
        if(downloadListener != null){
            downloadListener.onStart();
        }

    }

    // 通过publishProgress来跟新任务执行进度后，自动在UI线程中调用该方法
    @Override
    protected void onProgressUpdate(Integer ... values) {
        super.onProgressUpdate(values);
        if(downloadListener != null){//更新UI 进度
            downloadListener.onDownload(values[0]);
        }
    }

}
