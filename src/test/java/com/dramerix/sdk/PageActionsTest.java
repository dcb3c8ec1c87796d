/*
 * Robolectric tests for the page actions WebActivity serves and the dialogs they open: device info
 * on onload, settings and update prompts on initSuccess, APK download and install from the update
 * dialog, tracker events, clipboard copy, page alerts and the back-key exit prompt. Download cases
 * run a local HttpServer on a free port. Update cases go through update(), which plays initSuccess
 * and returns the UpdateDialog it shows.
 */
package com.dramerix.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dramerix.sdk.googlepay.GoogleLoginHelper;
import com.dramerix.sdk.ui.CommonDialog;
import com.dramerix.sdk.ui.UpdateDialog;
import com.dramerix.sdk.ui.WebActivity;
import com.dramerix.sdk.utils.ResourceUtil;
import com.dramerix.sdk.utils.SpUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PageActionsTest {

    @Test
    public void onloadSendsDeviceInfoToPage() throws Exception {
        WebActivity activity = TestHost.startWeb();
        // The ad id may still be empty right after start; waiting means gadid is compared with a
        // settled value.
        TestHost.await(() -> !SpUtil.getGoogleADID().isEmpty());
        // onload takes an empty argument and answers with sdkShellInit.
        TestHost.page(activity, "onload", "");
        String js = TestHost.lastJs(activity);
        String head = "javascript:sdkShellInit('";
        assertTrue(js, js.startsWith(head) && js.endsWith("')"));
        // Parsed without unescaping, since the fields checked here hold no quotes.
        JSONObject info = new JSONObject(js.substring(head.length(), js.length() - 2));
        assertEquals("1001", info.getString("package_id"));
        assertEquals("2001", info.getString("channel_ad_id"));
        assertEquals(SpUtil.getGoogleADID(), info.getString("gadid"));
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals("1.0", info.getString("game_version"));
        assertEquals("1.0.0", info.getString("sdk_version"));
        // os_version is a number, the device's SDK level.
        assertEquals(Build.VERSION.SDK_INT, info.getInt("os_version"));
        assertTrue(info.has("android_id"));
    }

    @Test
    public void initSuccessStoresSettingsAndShowsUpdateForAppVersion() {
        WebActivity activity = TestHost.startWeb();
        // Status 1 is an optional update, so the cancel button is visible. The same call stores
        // the token and the Google client id.
        UpdateDialog optional = update(activity, 1, "5,9;1,0", "http://127.0.0.1/a.apk");
        assertEquals("tk1", SpUtil.getSdkToken());
        assertEquals("gid.apps", GoogleLoginHelper.getGoogleServerClientId());
        assertEquals(View.VISIBLE, view(optional, "tv_update_dialog_cancel").getVisibility());
        // openNaver uses the naver_cafe_id 28 from initSuccess.
        TestHost.page(activity, "openNaver", "{}");
        assertTrue(TestHost.logged("Glink", "startHome cafe 28"));

        // Status 2 is a forced update: a new dialog without a cancel button.
        UpdateDialog forced = update(activity, 2, "1,1", "http://127.0.0.1/a.apk");
        assertNotSame(optional, forced);
        assertEquals(View.GONE, view(forced, "tv_update_dialog_cancel").getVisibility());

        forced.dismiss();
        // With update_versions "2,9", no update dialog is opened: the latest dialog is still the
        // dismissed forced one.
        TestHost.page(activity, "initSuccess", initJson(1, "2,9"));
        assertSame(forced, ShadowDialog.getLatestDialog());
        assertFalse(forced.isShowing());
    }

    @Test
    public void updateDialogDownloadsApkAndInstallsThroughFileProvider() throws Exception {
        // Clears FileProvider's static cache so no entry from an earlier test is reused.
        TestHost.setStatic(FileProvider.class, "sCache", new HashMap<>());
        // Port 0 lets the system pick a free port.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] apk = new byte[3000];
        // A nonzero last byte lets the byte comparison catch a truncated file.
        apk[2999] = 7;
        files.createContext("/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        files.start();
        try {
            WebActivity activity = TestHost.startWeb();
            String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/game.apk";
            UpdateDialog dialog = update(activity, 1, "1,1", url);
            view(dialog, "tv_update_dialog_ok").performClick();
            // The install starts only after the background download completes, so the test polls
            // for it.
            TestHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The APK is offered as a content Uri under the FileProvider authority, not as a file
            // Uri.
            assertTrue(install.getData().toString(),
                    install.getData().toString().startsWith("content://com.dramerix.sdk.fileprovider/"));
            // The file lands under xdDownload in external storage, and its bytes must equal the
            // served ones.
            File saved = new File(Environment.getExternalStorageDirectory(), "xdDownload/game.apk");
            assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
            // When the download finishes, the progress bar reads 100 and the button reads Install.
            assertEquals(100, ((ProgressBar) view(dialog, "pb_update_dialog_url")).getProgress());
            assertEquals("Install", ((TextView) view(dialog, "tv_update_dialog_ok")).getText().toString());
        } finally {
            files.stop(0);
        }
    }

    @Test
    public void updateDialogFailedDownloadToastsAndOffersUpdateAgain() throws Exception {
        int closedPort;
        // Opening and closing a socket yields a port with no listener, so the first attempt fails
        // to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        TestHost.setStatic(FileProvider.class, "sCache", new HashMap<>());
        // The second server cuts its chunked answer off midway, after part of the file is written.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/game.apk", exchange -> {
            // A length of 0 makes HttpServer send a chunked body, which the thrown exception then
            // cuts off.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[1000]);
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        files.start();
        try {
            WebActivity activity = TestHost.startWeb();
            // The refused connection and the broken transfer must end the same way.
            for (int port : new int[] {closedPort, files.getAddress().getPort()}) {
                UpdateDialog dialog = update(activity, 1, "1,1", "http://127.0.0.1:" + port + "/game.apk");
                TextView ok = (TextView) view(dialog, "tv_update_dialog_ok");
                ok.performClick();
                // The dialog's task is read by reflection so the test can wait until it finishes.
                AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(dialog, "downloadAsyncTask");
                TestHost.await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
                TestHost.idle();
                assertEquals("Update failed, please try again", ShadowToast.getTextOfLatestToast());
                // The button text returns to Update, the dialog stays open for a retry, and no
                // installer is started.
                assertEquals("Update", ok.getText().toString());
                assertTrue(dialog.isShowing());
                assertNull(shadowOf(activity).getNextStartedActivity());
            }
        } finally {
            files.stop(0);
        }
    }

    @Test
    public void updateDialogWebUrlOpensBrowserLineCopiesCancelDismisses() {
        WebActivity activity = TestHost.startWeb();
        String url = "http://127.0.0.1:18473/game/update";
        UpdateDialog dialog = update(activity, 1, "1,1", url);
        // With this url, OK opens a browser view on the address.
        view(dialog, "tv_update_dialog_ok").performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());

        // Tapping the url line copies it to the clipboard, and cancel then closes the dialog.
        view(dialog, "tv_update_dialog_url").performClick();
        assertEquals(url, clipboard());
        view(dialog, "tv_update_dialog_cancel").performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void eventCountLogsEachTypeAndEmptyTypeNothing() {
        WebActivity activity = TestHost.startWeb();
        // params is a JSON object inside a string, so its quotes are escaped twice; it shows up as
        // {level=5} in the Facebook log.
        TestHost.page(activity, "eventCount",
                "{\"type\":\"facebook\",\"facebook_event\":\"level_up\",\"params\":\"{\\\"level\\\":\\\"5\\\"}\"}");
        assertTrue(TestHost.logged("FacebookAppEvents", "logEvent level_up {level=5}"));
        TestHost.page(activity, "eventCount", "{\"type\":\"adjust\",\"adjust_id\":\"adj77\"}");
        // The adjust type sends adjust_id as the event token.
        assertTrue(TestHost.logged("Adjust", "trackEvent adj77 "));
        TestHost.page(activity, "eventCount", "{\"type\":\"firebase\",\"firebase_event\":\"tutorial_done\"}");
        assertTrue(TestHost.logged("FirebaseAnalytics", "logEvent tutorial_done "));

        // An empty type sends nothing, even with every event field filled.
        TestHost.page(activity, "eventCount",
                "{\"type\":\"\",\"facebook_event\":\"ev_x\",\"adjust_id\":\"adj_x\",\"firebase_event\":\"ev_x\"}");
        assertFalse(TestHost.logged("FacebookAppEvents", "logEvent ev_x"));
        assertFalse(TestHost.logged("Adjust", "trackEvent adj_x"));
        assertFalse(TestHost.logged("FirebaseAnalytics", "logEvent ev_x"));
    }

    @Test
    public void copyPutsTextOnClipboardAndToasts() {
        WebActivity activity = TestHost.startWeb();
        TestHost.page(activity, "copy", "{\"content\":\"CODE-123\"}");
        assertEquals("CODE-123", clipboard());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageAlertShowsNativeDialogAndOkDismisses() {
        WebActivity activity = TestHost.startWeb();
        boolean[] confirmed = {false};
        // The JsResult records whether confirm or cancel was called.
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        // The alert is handled natively, so onJsAlert returns true.
        assertTrue(shadowOf(TestHost.webView(activity)).getWebChromeClient()
                .onJsAlert(TestHost.webView(activity), "http://127.0.0.1/", "Server busy", result));
        TestHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommonDialog && dialog.isShowing());
        assertEquals("Server busy", ((TextView) view(dialog, "tv_dialog_content")).getText().toString());
        // The result is already confirmed before the user taps OK, so the page is not held until
        // the dialog closes.
        assertTrue(confirmed[0]);
        // OK only closes the dialog.
        view(dialog, "tv_dialog_ok").performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backKeyAsksToExitCancelKeepsOkFinishes() {
        WebActivity activity = TestHost.startWeb();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back is consumed and opens the exit prompt.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals("Exit the game?", ((TextView) view(first, "tv_dialog_content")).getText().toString());
        // Cancel closes the prompt and keeps the activity.
        view(first, "tv_dialog_cancel").performClick();
        assertFalse(first.isShowing());
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        Dialog second = ShadowDialog.getLatestDialog();
        // A second back press builds a new dialog, and OK there finishes the activity.
        assertTrue(second instanceof CommonDialog && second != first);
        view(second, "tv_dialog_ok").performClick();
        assertFalse(second.isShowing());
        assertTrue(activity.isFinishing());
    }

    /** Plays initSuccess with an update and returns the UpdateDialog it shows. */
    private static UpdateDialog update(WebActivity activity, int status, String versions, String url) {
        // Clears earlier started activities so the caller's next check sees only intents from this
        // dialog.
        shadowOf(activity).clearNextStartedActivities();
        TestHost.page(activity, "initSuccess", initJson(status, versions).replace("URL", url));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
        return (UpdateDialog) dialog;
    }

    private static String initJson(int status, String versions) {
        // In this JSON, naver_cafe_id is a number and store_type is a string; only status and
        // versions vary per call.
        return "{\"token\":\"tk1\",\"naver_cafe_id\":28,\"naver_client_id\":\"nc\",\"naver_client_secret\":\"ns\","
                + "\"google_client_id\":\"gid.apps\",\"store_type\":\"3\",\"update_status\":" + status
                + ",\"update_versions\":\"" + versions + "\",\"update_notice\":\"New version\",\"update_url\":\"URL\"}";
    }

    private static View view(Dialog dialog, String name) {
        // Views are found by resource name at run time through ResourceUtil.
        return dialog.findViewById(ResourceUtil.getResId(name));
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the first item of the primary clip.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
