// Stand-in for the Facebook SDK's AppLinkData: there is never a deferred app link here.
package com.facebook.applinks;

import android.content.Context;

public class AppLinkData {

    /** Receives the deferred app link, or null when there is none. */
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    /** Calls back at once with null. */
    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        // Runs on the caller's thread; the Facebook SDK calls back on a background thread.
        handler.onDeferredAppLinkDataFetched(null);
    }
}
