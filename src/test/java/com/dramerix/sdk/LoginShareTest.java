/*
 * Robolectric tests that drive WebActivity the way its page does: TestHost plays a named page
 * action with a JSON argument, and the test answers any screen started for a result. The outcome
 * is read from the last javascript call to the page, from tracker log lines, toasts or stored
 * settings. Cases cover Facebook and Google login, login and payment tracking, the purchase timer
 * across stop and restart, screenshots, sharing, file choosing and APK download.
 */
package com.dramerix.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.dramerix.sdk.impl.PayImpl;
import com.dramerix.sdk.ui.FacebookShareActivity;
import com.dramerix.sdk.ui.WebActivity;
import com.dramerix.sdk.utils.SpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class LoginShareTest {

    @Test
    public void facebookLoginScreenCancelAndValidToken() throws Exception {
        WebActivity activity = TestHost.startWeb();
        // Type "0" goes through a login screen that is started for a result.
        TestHost.page(activity, "facebookLogin", "{\"type\":\"0\"}");
        // Takes the started intent off the queue, so the next lookup sees only later starts.
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // The token arrives as the access_token extra of an OK result and must reach the page as
        // userToken, with result 1.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "fbtok"));
        TestHost.idle();
        JSONObject result = jsArg(activity, "facebookLoginResult");
        assertEquals(1, result.getInt("result"));
        assertEquals("fbtok", result.getString("userToken"));

        TestHost.page(activity, "facebookLogin", "{\"type\":\"0\"}");
        screen = shadowOf(activity).getNextStartedActivityForResult();
        // A canceled screen with no data must report result 0.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        TestHost.idle();
        assertEquals(0, jsArg(activity, "facebookLoginResult").getInt("result"));

        // The apostrophe tests quoting: jsArg fails if this quote is not escaped inside the
        // single-quoted javascript literal.
        SpUtil.setFacebookNickName("O'Neil");
        // Type "1" must answer at once without opening a screen, reusing the token from the first
        // login and adding the stored nickname under the key nikeName.
        TestHost.page(activity, "facebookLogin", "{\"type\":\"1\"}");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        result = jsArg(activity, "facebookLoginResult");
        assertEquals(1, result.getInt("result"));
        assertEquals("fbtok", result.getString("userToken"));
        assertEquals("O'Neil", result.getString("nikeName"));
    }

    @Test
    public void googleLoginScreenAndCancel() throws Exception {
        WebActivity activity = TestHost.startWeb();
        // initSuccess supplies google_client_id, which the login screen then receives as
        // server_client_id.
        TestHost.page(activity, "initSuccess", "{\"token\":\"t1\",\"google_client_id\":\"gid\"}");
        TestHost.page(activity, "googleLogin", "{\"type\":\"google\"}");
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("gid", screen.intent.getStringExtra("server_client_id"));
        // The page gets id_token, not id, as userToken.
        Intent data = new Intent().putExtra("id", "u1").putExtra("id_token", "gtok");
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, data);
        TestHost.idle();
        JSONObject result = jsArg(activity, "googleLoginResult");
        assertEquals(1, result.getInt("result"));
        assertEquals("gtok", result.getString("userToken"));

        TestHost.page(activity, "googleLogin", "{\"type\":\"google\"}");
        screen = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        TestHost.idle();
        assertEquals(0, jsArg(activity, "googleLoginResult").getInt("result"));
    }

    @Test
    public void loginSuccessCountsRegisterOrRunsPurchaseTimerAcrossStopRestart() {
        TestHost.startWeb();
        // PayImpl's static storeType is set to 3 before the activity is built, and the timer
        // checks below run with this value.
        TestHost.setStatic(PayImpl.class, "storeType", 3);
        // A separate controller is used so that stop and restart can be driven on this activity.
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class).setup();
        WebActivity activity = controller.get();
        // A new user (isNewUser "1") is counted as a registration in Adjust, Facebook and
        // Firebase, and the uid is stored. No timer is opened for a new user.
        TestHost.page(activity, "loginSuccess", "{\"isNewUser\":\"1\",\"uid\":\"u42\"}");
        assertTrue(TestHost.logged("Adjust", "trackEvent localreg ") && TestHost.logged("Adjust", "uid=u42"));
        assertTrue(TestHost.logged("FacebookAppEvents", "logEvent fb_mobile_complete_registration"));
        assertTrue(TestHost.logged("FirebaseAnalytics", "logEvent sign_up"));
        assertEquals("u42", SpUtil.getUserId());
        assertFalse(TestHost.logged("wanSdk", "open timeTask!"));

        // A returning user starts the timer, held in PayImpl's future field.
        TestHost.page(activity, "loginSuccess", "{\"isNewUser\":\"0\",\"uid\":\"u42\"}");
        Future<?> timer = ReflectionHelpers.getField(PayImpl.getInstance(activity), "future");
        assertFalse(timer.isDone());
        // Stopping the activity must log the stop and cancel the running task.
        controller.stop();
        assertTrue(TestHost.logged("wanSdk", "stop timeTask!"));
        assertTrue(timer.isCancelled());
        // Restart must schedule a new, running task rather than reuse the canceled one.
        controller.restart();
        Future<?> again = ReflectionHelpers.getField(PayImpl.getInstance(activity), "future");
        assertTrue(again != timer && !again.isDone());
        // Stops the restarted task so it does not keep running after the test.
        controller.stop();
    }

    /**
     * FileImageDecoder is installed so the image insert can decode the saved file.
     */
    @Test
    @Config(shadows = FileImageDecoder.class)
    public void screenshotSavesWithPermissionElseAsksOrToasts() {
        Application app = RuntimeEnvironment.getApplication();
        WebActivity activity = TestHost.startWeb();
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // With no permission and no rationale to show, the action only shows a toast pointing to
        // settings.
        TestHost.page(activity, "screenshot", "{}");
        assertEquals("Please allow storage access in settings", ShadowToast.getTextOfLatestToast());

        // When a rationale should be shown, the action asks for the storage permission instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        TestHost.page(activity, "screenshot", "{}");
        assertArrayEquals(new String[] {storage}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Once the permission is granted, the screenshot is inserted into the external images
        // collection and a toast confirms it.
        shadowOf(app).grantPermissions(storage);
        TestHost.page(activity, "screenshot", "{}");
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
        assertEquals("Screenshot saved to the album", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paySuccessCountsRevenueOnlyWithAmount() {
        WebActivity activity = TestHost.startWeb();
        // The amount is text with a currency sign, and only its number is used: "US$4.5" becomes
        // revenue 4.5, logged with currencyCode and orderId in all three trackers.
        TestHost.page(activity, "paySuccess", "{\"amount\":\"US$4.5\",\"orderId\":\"o7\",\"currencyCode\":\"USD\"}");
        assertTrue(TestHost.logged("Adjust", "trackEvent localpay revenue=4.5 currency=USD orderId=o7"));
        assertTrue(TestHost.logged("FirebaseAnalytics", "logEvent ecommerce_purchase {currency=USD, transaction_id=o7, value=4.5}"));
        assertTrue(TestHost.logged("FacebookAppEvents", "logPurchase 4.5 USD"));
        // A decimal comma is the decimal point; a comma grouping three digits is not.
        TestHost.page(activity, "paySuccess", "{\"amount\":\"2,5 €\",\"orderId\":\"o9\",\"currencyCode\":\"EUR\"}");
        assertTrue(TestHost.logged("Adjust", "trackEvent localpay revenue=2.5 currency=EUR orderId=o9"));
        // "₩1,250" has three digits after the comma, so the comma groups thousands and the value
        // is 1250.0.
        TestHost.page(activity, "paySuccess", "{\"amount\":\"₩1,250\",\"orderId\":\"o10\",\"currencyCode\":\"KRW\"}");
        assertTrue(TestHost.logged("Adjust", "trackEvent localpay revenue=1250.0 currency=KRW orderId=o10"));

        // Clears earlier log lines so the checks below see only the call without an amount.
        ShadowLog.clear();
        // Without an amount, no purchase event reaches any tracker.
        TestHost.page(activity, "paySuccess", "{\"orderId\":\"o8\",\"currencyCode\":\"USD\"}");
        assertFalse(TestHost.logged("Adjust", "trackEvent"));
        assertFalse(TestHost.logged("FirebaseAnalytics", "ecommerce_purchase"));
        assertFalse(TestHost.logged("FacebookAppEvents", "logPurchase"));
    }

    @Test
    public void facebookShareReportsSuccessAndFinishes() {
        WebActivity activity = TestHost.startWeb();
        // An empty url opens nothing.
        TestHost.page(activity, "facebookShare", "{\"msg\":\"hi\",\"url\":\"\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());

        TestHost.page(activity, "facebookShare", "{\"msg\":\"hi\",\"url\":\"http://game/s\"}");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookShareActivity.class.getName(), open.getComponent().getClassName());
        // The share screen is built from the intent the page action started, so it gets the same
        // extras.
        FacebookShareActivity share = Robolectric.buildActivity(FacebookShareActivity.class, open).setup().get();
        IntentForResult screen = shadowOf(share).getNextStartedActivityForResult();
        // The url reaches the inner share screen as content_url.
        assertEquals("http://game/s", screen.intent.getStringExtra("content_url"));
        shadowOf(share).receiveResult(screen.intent, Activity.RESULT_OK, null);
        TestHost.idle();
        // After an OK result, the page gets facebookShareSuccess with an empty argument and the
        // share screen finishes.
        assertEquals("javascript:facebookShareSuccess('')", TestHost.lastJs(activity));
        assertTrue(share.isFinishing());
    }

    @Test
    public void fileChooserGivesPickedFileOrNull() {
        WebActivity activity = TestHost.startWeb();
        WebView webView = TestHost.webView(activity);
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> got[0] = value;
        // Null chooser parameters still open an image picker through ACTION_PICK.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri file = Uri.parse("file:///sdcard/DCIM/pic.png");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(file));
        // An OK result hands the picked Uri back as a one-element array.
        assertArrayEquals(new Uri[] {file}, got[0]);

        // Preset to a non-null value, so the null below proves the callback ran with null on
        // cancel.
        got[0] = new Uri[0];
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
        pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
    }

    @Test
    public void pageDownloadIsQueuedAndReceiverInstallsIt() {
        Application app = RuntimeEnvironment.getApplication();
        WebActivity activity = TestHost.startWeb();
        // The download listener gets an APK link, and the file is queued with the system
        // DownloadManager.
        shadowOf(TestHost.webView(activity)).getDownloadListener()
                .onDownloadStart("http://127.0.0.1:18473/game.apk", "ua", "", "application/octet-stream", 10);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        long id = 0; // the host DownloadManager's first id
        assertEquals("Downloading the game update", shadowOf(shadowOf(manager).getRequest(id)).getDescription());
        // The download id is kept in SpUtil until the completion broadcast for it is handled.
        assertTrue(SpUtil.contains(String.valueOf(id)));

        // The completion broadcast for that id must start a package installer view for the saved
        // file and remove the stored id.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        TestHost.idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Only the end of the saved name is checked: it must end with _game.apk.
        assertTrue(install.getDataString().endsWith("_game.apk"));
        assertFalse(SpUtil.contains(String.valueOf(id)));
    }

    /**
     * Robolectric's legacy ImageDecoder lacks SDK 35's nCreate(fd, length, ...), which
     * MediaStore.Images.Media.insertImage(cr, path, ...) reaches; this routes it to the
     * stream decoder.
     */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
            // Wraps the descriptor in a stream and gives the stream decoder a 4096-byte scratch
            // buffer.
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[4096], src);
        }
    }

    /** The JSON argument of the last javascript:method('...') call to the page, as the page reads it. */
    private static JSONObject jsArg(WebActivity activity, String method) throws Exception {
        String js = TestHost.lastJs(activity);
        // The prefix and the closing "')" are cut off, leaving the text between the quotes.
        String prefix = "javascript:" + method + "('";
        assertTrue(js, js.startsWith(prefix) && js.endsWith("')"));
        String literal = js.substring(prefix.length(), js.length() - 2);
        // Every backslash pair is dropped before the search, so only unescaped quotes remain:
        // O\'Neil becomes ONeil and passes, while O'Neil fails.
        assertFalse("unescaped quote in " + js, literal.replaceAll("\\\\.", "").contains("'"));
        // Unescaping keeps the character after each backslash: O\'Neil becomes O'Neil and \\
        // becomes \.
        return new JSONObject(literal.replaceAll("\\\\(.)", "$1"));
    }

}
