/*
 * Reads the Google advertising id on a pooled background thread and saves it through SpUtil only
 * when it is non-empty. Nothing is returned, so callers read the stored value later.
 */
package com.dramerix.sdk.googlepay;

import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.dramerix.sdk.thread.ThreadPoolProxyFactory;
import com.dramerix.sdk.utils.AppUtils;
import com.dramerix.sdk.utils.LogUtil;
import com.dramerix.sdk.utils.SpUtil;

/**
 * Describe : GoogleUtil
 */
public class GoogleUtil {

    /**
     * 获取GoogleAdId
     */
    public static void getGoogleAdId() {
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    // getAdvertisingIdInfo must not run on the main thread, which is why this runs
                    // inside the pool task. Any failure leaves adInfo null.
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppUtils.getContext());
                } catch (Exception e) {
                    e.getMessage();
                }
                final boolean isLAT = adInfo != null && adInfo.isLimitAdTrackingEnabled();
                LogUtil.i(" Google ad id isLimitAdTrackingEnabled :" + isLAT);

                String id;
                if (adInfo != null) {
                    id = adInfo.getId();
                } else {
                    // A missing id becomes an empty string, which the check below skips, so any id
                    // stored earlier is kept.
                    id = "";
                }
                LogUtil.e("GID: " + id);
                if (!TextUtils.isEmpty(id)) {
                    SpUtil.setGoogleADID(id);
                }
            }
        });
    }

}
