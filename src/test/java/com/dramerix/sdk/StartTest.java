/*
 * Covers app start-up: the Application starting trackers, the splash passing on to WebActivity,
 * and the entrance URL and channel id from the asset config. It also checks that a package config
 * inside the APK's META-INF overrides those values, and what ConfigUtil returns when no config
 * files exist. Tests that swap cached statics (MetaConfig.xdConfig, ConfigUtil.wanConfig,
 * BaseApplication.context) reset them in finally, so later tests load config again.
 */
package com.dramerix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;
import android.util.Base64;

import com.dramerix.sdk.application.BaseApplication;
import com.dramerix.sdk.config.ConfigUtil;
import com.dramerix.sdk.config.MetaConfig;
import com.dramerix.sdk.ui.SplashActivity;
import com.dramerix.sdk.ui.WebActivity;
import com.dramerix.sdk.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationStartsTrackersAndSplashOpensWebActivity() throws Exception {
        // These logs exist before any activity is built, so the Application start made them. The
        // ad id arrives asynchronously, hence the wait.
        assertFalse(ShadowLog.getLogsForTag("Adjust").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("AppsFlyer").isEmpty());
        TestHost.await(() -> !SpUtil.getGoogleADID().isEmpty());

        // A splash image that cannot be opened comes first; the splash goes on past it.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        // The list is changed before setup() runs the activity's lifecycle.
        List<String> images = ReflectionHelpers.getField(controller.get(), "imgPaths");
        images.add("splash_images/missing.png");
        SplashActivity splash = controller.setup().get();
        Intent next = null;
        // At most 500 rounds of 10 ms real sleep plus 100 ms of looper time, letting background
        // loading and delayed tasks run until the next activity starts.
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself after starting WebActivity.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void webActivityLoadsEntranceUrlWithAssetConfig() {
        WebActivity activity = TestHost.startWeb();
        // Before any page call, the last loaded URL is the entrance page.
        assertEquals("http://127.0.0.1:18473/game/index.html", TestHost.lastJs(activity));
        assertEquals("2001", SpUtil.getChannelId());
    }

    @Test
    public void packageConfigInApkWinsAndMissingChannelValuesStopInit() throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "app.apk");
        String config = "{\"appKey\":\"k9\",\"packageId\":\"77\",\"channelAdId\":\"88\"}";
        // The first config is Base64 without line wraps, stored as a zip entry. sourceDir then
        // points the app at this file.
        writeApk(apk, Base64.encodeToString(config.getBytes(), Base64.NO_WRAP));
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
        // Clearing the cached config makes the next start read the APK.
        TestHost.setStatic(MetaConfig.class, "xdConfig", null);
        try {
            TestHost.startWeb();
            // channelAdId and packageId from the APK replace the asset values, so the channel id
            // is "88" rather than "2001".
            assertEquals("88", SpUtil.getChannelId());
            assertEquals("77", SpUtil.getGameId());

            // Plain JSON with only appKey. Init stops with a toast, and no URL is loaded, so
            // lastJs is null.
            writeApk(apk, "{\"appKey\":\"k9\"}");
            TestHost.setStatic(MetaConfig.class, "xdConfig", null);
            WebActivity activity = TestHost.startWeb();
            assertEquals("meta-data parameter configuration error", ShadowToast.getTextOfLatestToast());
            assertNull(TestHost.lastJs(activity));
        } finally {
            TestHost.setStatic(MetaConfig.class, "xdConfig", null);
        }
    }

    @Test
    public void missingConfigFilesGiveNoValues() {
        Application app = RuntimeEnvironment.getApplication();
        // An AssetManager built directly has no files.
        AssetManager noFiles = ReflectionHelpers.callConstructor(AssetManager.class);
        // The context is swapped and wanConfig cleared, so ConfigUtil loads again through assets
        // that hold nothing.
        TestHost.setStatic(BaseApplication.class, "context", new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return noFiles;
            }
        });
        TestHost.setStatic(ConfigUtil.class, "wanConfig", null);
        try {
            // With no files, the game id is null while the base URL is an empty string.
            assertNull(ConfigUtil.instance().getGameId());
            assertEquals("", ConfigUtil.instance().getSdkBaseUrl());
        } finally {
            TestHost.setStatic(BaseApplication.class, "context", app);
            TestHost.setStatic(ConfigUtil.class, "wanConfig", null);
        }
    }

    /**
     * Overwrites the file with a zip holding only the package config entry.
     */
    private static void writeApk(File apk, String config) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/package_config"));
            zip.write(config.getBytes());
            zip.closeEntry();
        }
    }
}
