/*
 * Installs a finished self-update download. When the download manager broadcasts a completed
 * download id, the receiver checks a flag stored under that id, and only if it is set does it look
 * up the file's local URI and open the package installer on it.
 */
package com.dramerix.sdk;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.dramerix.sdk.utils.LogUtil;
import com.dramerix.sdk.utils.SpUtil;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i("DownloadReceiver onReceive>>>>>>>>>> ");
        try {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Boolean isUpdate = (Boolean) SpUtil.get(String.valueOf(id), false);
            if(isUpdate){
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Intent install = new Intent(Intent.ACTION_VIEW);
                DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
                Cursor c = downloadManager.query(query);
                c.moveToFirst();
                String url = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                c.close();
                install.setDataAndType(Uri.parse(url), "application/vnd.android.package-archive");
                // A receiver's context is not an activity, so Android requires
                // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(install);
                // The flag is cleared only after the installer starts, so if any earlier step
                // throws, the flag stays and the catch below only logs.
                SpUtil.remove(String.valueOf(id));
                LogUtil.i("DownloadReceiver find the update apk>>>>>>>>>> ");
            }
        } catch (Exception e) {
            LogUtil.i("DownloadReceiver: apk error>>>>>>>>>");
        }
    }
}
