// Stand-in for Google Play services' AdvertisingIdClient: a per-process random advertising id.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {

    private static final Info INFO = new Info(UUID.randomUUID().toString());

    /** Same random id for the whole process; ad tracking is never limited. */
    public static Info getAdvertisingIdInfo(Context context) {
        return INFO;
    }

    public static class Info {

        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return false;
        }
    }
}
