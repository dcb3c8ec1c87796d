package com.dramerix.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.dramerix.sdk.impl.PayImpl;
import com.dramerix.sdk.ui.WebActivity;
import com.dramerix.sdk.utils.ResourceUtil;
import com.dramerix.stub.GameServer;
import com.facebook.AccessToken;
import com.onestore.iap.api.PurchaseClient;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared test helper: starts WebActivity as the app does, plays the page and waits for work. */
public final class TestHost {

    private TestHost() {
    }

    /** Resets the stores, the server and the app's static state, then starts WebActivity. */
    public static WebActivity startWeb() {
        // Stores, server and statics are reset before the activity starts, so onCreate sees a
        // clean state.
        GameServer.start().reset();
        BillingClient.resetStoreForTest();
        PurchaseClient.resetStoreForTest();
        AccessToken.setCurrentAccessToken(null);
        // The old timer is stopped before the singleton is dropped, or it would keep running.
        PayImpl previous = ReflectionHelpers.getStaticField(PayImpl.class, "instance");
        if (previous != null) {
            previous.destroyTimerTask();
        }
        setStatic(PayImpl.class, "instance", null);
        setStatic(com.dramerix.sdk.utils.ToastUtil.class, "toast", null);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        // Drops the permission request that the start makes.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /** Whether a log line of the tag contains the text. */
    public static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    /** How many of the app's own log lines contain the text. */
    public static int count(String text) {
        // "wanSdk" is the app's own tag.
        return (int) ShadowLog.getLogsForTag("wanSdk").stream().filter(item -> item.msg.contains(text)).count();
    }

    public static WebView webView(WebActivity activity) {
        return activity.findViewById(ResourceUtil.getResId("wan_webview"));
    }

    /** The page calls AndroidBox.H5GameMutually(action, json). */
    public static void page(WebActivity activity, String action, String json) {
        // Calls the interface the activity registered as AndroidBox, with no JavaScript involved.
        WebActivity.AndroidForJs js = (WebActivity.AndroidForJs) shadowOf(webView(activity)).getJavascriptInterface("AndroidBox");
        js.H5GameMutually(action, json);
        // Runs the work the call posted to the main looper.
        idle();
    }

    /** The last javascript: URL loaded into the page. */
    public static String lastJs(WebActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, letting background threads run. */
    public static void await(BooleanSupplier condition) {
        // Bounded by 10 s of real time; the sleeps let background threads run between checks.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached in 10 s");
    }

    /**
     * Sets private statics; a missing field fails the test as an AssertionError.
     */
    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
