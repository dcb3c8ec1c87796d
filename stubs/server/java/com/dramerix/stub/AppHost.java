package com.dramerix.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dramerix.sdk.ui.SplashActivity;
import com.dramerix.sdk.ui.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The app's host for the README's start command: Robolectric stands in for the phone. It creates
 * WanApplication from the manifest, launches SplashActivity as the launcher would, follows it to
 * WebActivity, and prints the game page's URL that the WebView was told to load. The game server
 * stand-in runs on this machine meanwhile. Not a test: run it with -Dtest=AppHost.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws InterruptedException {
        GameServer.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("host: SplashActivity started " + (next == null ? "nothing" : next.getComponent().getClassName()));
        if (next == null) {
            return;
        }
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        WebView webView = web.findViewById(web.getResources().getIdentifier("wan_webview", "id", web.getPackageName()));
        System.out.println("host: WebActivity loaded " + shadowOf(webView).getLastLoadedUrl());
    }
}
