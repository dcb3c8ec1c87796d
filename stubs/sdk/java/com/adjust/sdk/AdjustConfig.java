// Stand-in for the Adjust SDK's AdjustConfig: app token, environment and listeners for Adjust.onCreate.
package com.adjust.sdk;

import android.content.Context;

/**
 * allowSuppressLogLevel and the context are ignored in this stub, while the real SDK uses the flag
 * to decide whether SUPRESS may be set.
 */
public class AdjustConfig {

    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final String appToken;
    final String environment;
    LogLevel logLevel;
    OnAttributionChangedListener attributionListener;
    long[] appSecret;

    public AdjustConfig(Context context, String appToken, String environment,
            boolean allowSuppressLogLevel) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        attributionListener = listener;
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        appSecret = new long[] {secretId, info1, info2, info3, info4};
    }
}
