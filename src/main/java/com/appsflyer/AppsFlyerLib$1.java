package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1 implements t.c {
    private AppsFlyerLib lib;
    private Map map;
    private WeakReference reference;

    AppsFlyerLib$1(AppsFlyerLib appsFlyerLib, Map map, WeakReference weakReference) {
        this.lib = appsFlyerLib;
        this.map = map;
        this.reference = weakReference;
    }

    @Override
    public final void ˊ(Map<String, String> conversionData) {
        for (String str : conversionData.keySet()) {
            this.map.put(str, conversionData.get(str));
        }
        saveAttribution(this.map);
        AppsFlyerLib.access$3300(this.map);
    }

    @Override
    public final void ˏ(String error) {
        if (AppsFlyerLib.ॱˊ != null) {
            saveAttribution(this.map);
            AppsFlyerLib.ॱˊ.onAttributionFailure(error);
        }
    }

    private void saveAttribution(Map<String, String> data) {
        if (this.reference.get() != null) {
            AppsFlyerLib.access$3200((Context) this.reference.get(), "deeplinkAttribution", new JSONObject(data).toString());
        }
    }
}
