/*
 * Runs a Facebook share from a bare activity. openFacebookShareView stores the message and URL in
 * static fields and starts this activity. onCreate registers the share listener and shares those
 * stored values. onActivityResult hands results to FacebookSdk so the share flow can complete.
 */
package com.dramerix.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dramerix.sdk.facebook.FacebookSdk;
import com.dramerix.sdk.utils.LogUtil;
import com.dramerix.sdk.utils.ResourceUtil;

public class FacebookShareActivity extends Activity {

    private static String shareMsg = null;
    private static String shareUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId("wan_facebook_share"));
        FacebookSdk.registerShareListener(this);
        FacebookSdk.share(this, shareMsg, shareUrl);
    }

    public static void openFacebookShareView(Activity context, String msg, String url) {
        // With an empty URL nothing is launched and only a log line is written. The static fields
        // keep whatever values a previous share left in them.
        if (TextUtils.isEmpty(url)) {
            LogUtil.i("shareUrl is null");
        } else {
            shareMsg = msg;
            shareUrl = url;
            Intent intent = new Intent(context, FacebookShareActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookSdk.onActivityResult(requestCode, resultCode, data);
    }
}
