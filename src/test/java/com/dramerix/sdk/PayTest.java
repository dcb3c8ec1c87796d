/*
 * Drives WebActivity's page bridge through pay flows and checks the outcome against the stub
 * GameServer, the stubbed Google and ONE store clients, and log lines. Each test calls start,
 * which resets shared state through TestHost.startWeb and plays "initSuccess". It then plays
 * "androidPay" with the PAY body and waits on counts of SUCCESS and ERROR lines, on the Google
 * store being empty, or on tracker logs. The single order id recorded by the server ties the pay
 * to the revenue events and to the signed log upload. The server, the setPaysForTest flags and the
 * SpUtil pay key are shared static state, so each test sets them in order before each pay.
 */
package com.dramerix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.dramerix.sdk.impl.PayImpl;
import com.dramerix.sdk.ui.WebActivity;
import com.dramerix.sdk.utils.FileUtils;
import com.dramerix.sdk.utils.SpUtil;
import com.dramerix.stub.GameServer;
import com.onestore.iap.api.PurchaseClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.time.Duration;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** The page's androidPay with Google Play and ONE store, token expiry and the log upload. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Money 2.5 is the revenue that assertRevenue expects. product_id and extra_info come back in
     * the server order, and product_desc becomes the ONE store productName.
     */
    private static final String PAY = "{\"money\":\"2.5\",\"product_id\":\"gem_60\",\"product_desc\":\"60 gems\","
            + "\"extra_info\":\"x1\",\"role_id\":\"r1\",\"role_name\":\"Ann\",\"role_level\":\"3\","
            + "\"server_id\":\"s1\",\"server_name\":\"One\"}";
    /**
     * SUCCESS and ERROR are matched by TestHost.count against the app's own log lines. The error
     * text follows ERROR, so count(ERROR + text) counts a single cause and count(ERROR) counts
     * every failure.
     */
    private static final String SUCCESS = "game get pay result success!";
    private static final String ERROR = "game get pay result onError:";

    /** Starts WebActivity and plays "initSuccess" with the token and store type. */
    private static WebActivity start(String token, int storeType) {
        // startWeb clears orders, both stores, the PayImpl singleton and the toast first, so every
        // test begins with no orders and empty stores.
        WebActivity activity = TestHost.startWeb();
        // Both values go in as JSON strings; an empty token leads to the "token invaild" path
        // tested further down.
        TestHost.page(activity, "initSuccess", "{\"token\":\"" + token + "\",\"store_type\":\"" + storeType + "\"}");
        return activity;
    }

    /**
     * Queries in-app purchases through a fresh client on the stubbed store; true once nothing
     * bought is still held there.
     */
    private static boolean googleStoreEmpty(Activity activity) {
        return BillingClient.newBuilder(activity).build().queryPurchases(BillingClient.SkuType.INAPP)
                .getPurchasesList().isEmpty();
    }

    /**
     * Fails unless exactly one order exists; the id is then read from the same orders map on a
     * second call.
     */
    private static String onlyOrderId() {
        assertEquals(1, GameServer.start().orders().size());
        return GameServer.start().orders().keySet().iterator().next();
    }

    private static void assertRevenue(String orderId) {
        // Value 2.5 and currency USD come from PAY's money, and the order id is the transaction
        // id. Both tracker tags must show it.
        assertTrue(TestHost.logged("Adjust", "trackEvent localpay revenue=2.5 currency=USD orderId=" + orderId));
        assertTrue(TestHost.logged("FirebaseAnalytics", "logEvent ecommerce_purchase {currency=USD, transaction_id=" + orderId + ", value=2.5}"));
    }

    @Test
    public void googlePayOrdersPaysVerifiesConsumesAndCounts() throws Exception {
        // store_type 3 is used for the Google Play cases.
        WebActivity activity = start("t1", 3);
        BillingClient.setPaysForTest(true);
        TestHost.page(activity, "androidPay", PAY);
        // Verification, consumption and tracking finish on background threads, so all three are
        // polled together rather than after one idle.
        TestHost.await(() -> TestHost.count(SUCCESS) == 1 && googleStoreEmpty(activity) && TestHost.logged("Adjust", "trackEvent localpay"));
        String orderId = onlyOrderId();
        JSONObject order = GameServer.start().orders().get(orderId);
        assertEquals("gem_60", order.getString("product_id"));
        // The server stores the page's money under "amount".
        assertEquals("2.5", order.getString("amount"));
        assertEquals("x1", order.getString("extra_info"));
        // Revenue is counted under the purchase's developer payload: the acknowledged order id.
        assertRevenue(orderId);

        // An unpaid second pay adds one error and no success, and the store stays empty, so a
        // failed purchase leaves nothing held.
        BillingClient.setPaysForTest(false);
        TestHost.page(activity, "androidPay", PAY);
        TestHost.await(() -> TestHost.count(ERROR) == 1);
        assertEquals(1, TestHost.count(SUCCESS));
        assertTrue(googleStoreEmpty(activity));
    }

    @Test
    public void failedVerificationUploadsLogAndNextPayConsumesTheHeldPurchaseFirst() throws Exception {
        WebActivity activity = start("t1", 3);
        // The uid given at login, u77, names the local log file checked below.
        TestHost.page(activity, "loginSuccess", "{\"isNewUser\":\"1\",\"uid\":\"u77\"}");
        GameServer server = GameServer.start();
        // With verification failing, the purchase is not consumed and a log is uploaded.
        server.setVerifyFails(true);
        BillingClient.setPaysForTest(true);
        // Expected path: external storage, then the package name, then "<uid>.md".
        File local = new File(Environment.getExternalStorageDirectory(), activity.getPackageName() + "/u77.md");
        // FileUtils keeps the storage path of the sandbox it was first loaded in.
        TestHost.setStatic(FileUtils.class, "contentPath", local.getParent());
        TestHost.page(activity, "androidPay", PAY);
        // The server's message arrives behind a prefix the app adds. The wait also covers the
        // asynchronous upload of the log.
        TestHost.await(() -> TestHost.count(ERROR + "服务器校验失败：server error：verify failed") == 1 && server.logs().size() == 1);
        String orderId = onlyOrderId();
        JSONObject log = server.logs().get(0);
        assertEquals("u77", log.getString("user_id"));
        assertEquals("1001", log.getString("package_id"));
        // The log content holds the request (the purchase array with INAPP_PURCHASE_DATA carrying
        // the order id), and it ends with the server's result.
        assertTrue(log.getString("content").contains("request:\n[{\"INAPP_PURCHASE_DATA\""));
        assertTrue(log.getString("content").contains(orderId));
        assertTrue(log.getString("content").endsWith("result:\nserver error：verify failed"));
        // Signed: HmacSHA256 hex of the posted body under the channel key.
        String sign = (String) log.remove("sign");
        // The sign is removed first, so the rest re-serialized is the signed text. %064x zero-pads
        // the positive BigInteger to the 64 hex digits of a 32-byte MAC.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("local-channel-key".getBytes("UTF-8"), "HmacSHA256"));
        assertEquals(String.format("%064x", new BigInteger(1, mac.doFinal(log.toString().getBytes("UTF-8")))), sign);
        // The same request/result text is also written to the local file.
        String file = new String(Files.readAllBytes(local.toPath()), "UTF-8");
        assertTrue(file.contains("result:\nserver error：verify failed"));
        // Verification failed, so the purchase is still held in the store.
        assertFalse(googleStoreEmpty(activity));

        // The held purchase is verified and consumed before the next (unpaid) purchase fails.
        server.setVerifyFails(false);
        // Verification now passes but the new purchase is unpaid.
        BillingClient.setPaysForTest(false);
        TestHost.page(activity, "androidPay", PAY);
        // Two errors in total: the earlier verify failure and this unpaid pay. The store empties
        // and revenue appears, which proves the held purchase was verified and consumed.
        TestHost.await(() -> TestHost.count(ERROR) == 2 && googleStoreEmpty(activity) && TestHost.logged("Adjust", "trackEvent localpay"));
        assertRevenue(orderId);
        // Settling the held purchase logs revenue but no SUCCESS line.
        assertEquals(0, TestHost.count(SUCCESS));
    }

    @Test
    public void oneStorePayFetchesKeyOnceBuysWithProductDescVerifiesConsumesAndCounts() {
        // store_type 5 is used for the ONE store cases.
        WebActivity activity = start("t1", 5);
        PurchaseClient.setPaysForTest(true);
        TestHost.page(activity, "androidPay", PAY);
        // The payment screen carries product_desc as productName, product_id as productId, and the
        // server's order id as developerPayload.
        IntentForResult screen = awaitPaymentScreen(activity);
        assertEquals("60 gems", screen.intent.getStringExtra("productName"));
        assertEquals("gem_60", screen.intent.getStringExtra("productId"));
        String orderId = onlyOrderId();
        assertEquals(orderId, screen.intent.getStringExtra("developerPayload"));
        // Returns RESULT_OK with an empty intent; whether the purchase counts as paid comes from
        // setPaysForTest.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent());
        TestHost.await(() -> TestHost.count(SUCCESS) == 1 && TestHost.logged("Adjust", "trackEvent localpay"));
        assertRevenue(orderId);
        // No key was cached, so one "pay key is null." line appears and the server's key ends up
        // stored in SpUtil.
        assertEquals(GameServer.DEFAULT_ONE_STORE_KEY, SpUtil.getPayKey());
        assertEquals(1, TestHost.count("pay key is null."));
        // Baseline count, so the second pay can be shown to add "no purchases" lines.
        int none = TestHost.count("no purchases");

        // Second pay: the cached key is used (a rotated server key is not fetched), the consumed
        // store holds nothing, and an unpaid purchase ends in an error.
        GameServer.start().oneStoreKey = "rotated";
        PurchaseClient.setPaysForTest(false);
        TestHost.page(activity, "androidPay", PAY);
        screen = awaitPaymentScreen(activity);
        assertEquals(1, TestHost.count("pay key is not null."));
        assertTrue(TestHost.count("no purchases") > none);
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent());
        // The unpaid result gives one error, and SUCCESS stays at 1 from the first pay.
        TestHost.await(() -> TestHost.count(ERROR) == 1);
        assertEquals(GameServer.DEFAULT_ONE_STORE_KEY, SpUtil.getPayKey());
        assertEquals(1, TestHost.count(SUCCESS));
    }

    /** The ONE store payment screen (request code 1000), skipping the permission request. */
    private static IntentForResult awaitPaymentScreen(WebActivity activity) {
        // A one-slot array lets the lambda hand the found intent back out.
        IntentForResult[] screen = new IntentForResult[1];
        // Each poll removes the next started-for-result intent, so intents with other request
        // codes, such as the permission request, are passed over.
        TestHost.await(() -> (screen[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && screen[0].requestCode == 1000);
        return screen[0];
    }

    @Test
    public void emptyTokenGivesErrno2ThenToastAndTokenInvaildAfterTwoSeconds() {
        // The empty token makes the pay fail with "token invaild" and schedules a delayed task.
        WebActivity activity = start("", 3);
        TestHost.page(activity, "androidPay", PAY);
        // Also waits until a task sits on the main looper with a nonzero scheduled time.
        TestHost.await(() -> TestHost.count(ERROR + "token invaild") == 1
                && !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
        String before = TestHost.lastJs(activity);
        // After 1.5 s the toast is not yet shown and the page has had no new call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNotEquals("Login expired, please log in again", ShadowToast.getTextOfLatestToast());
        assertEquals(before, TestHost.lastJs(activity));
        // At 2 s in total the toast appears, and tokenInvaild is called with an empty string.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Login expired, please log in again", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:tokenInvaild('')", TestHost.lastJs(activity));
    }

    @Test
    public void timerCheckErrorsStaySilentAndTicksSkipWhileAnOrderIsActive() {
        WebActivity activity = start("t1", 5);
        GameServer server = GameServer.start();
        // An empty key from the server makes every key fetch fail with noKey.
        server.oneStoreKey = "";
        String noKey = "sever return pay key is null!!";
        try {
            TestHost.page(activity, "androidPay", PAY);
            // The pay reports it once as an error.
            TestHost.await(() -> TestHost.count(ERROR + noKey) == 1);
            // A returning user starts the timer; its check fails the same way, unreported.
            TestHost.page(activity, "loginSuccess", "{\"isNewUser\":\"0\",\"uid\":\"u1\"}");
            // The error line already contains noKey, so reaching 3 needs two more lines from the
            // timer's check. ERROR stays at 1 because those lines are not pay errors.
            TestHost.await(() -> TestHost.count(noKey) == 3);
            assertEquals(1, TestHost.count(ERROR));

            // An order whose payment screen is open: a new tick is skipped.
            server.oneStoreKey = GameServer.DEFAULT_ONE_STORE_KEY;
            // Restoring the key lets the order succeed and open the payment screen, leaving the
            // order active.
            TestHost.page(activity, "androidPay", PAY);
            TestHost.await(() -> TestHost.count("getting order success.") == 1);
            TestHost.page(activity, "loginSuccess", "{\"isNewUser\":\"0\",\"uid\":\"u1\"}");
            // The next tick sees the active order, logs "busy type, return!" and does nothing
            // else.
            TestHost.await(() -> TestHost.count("busy type, return!") == 1);
            assertEquals(1, TestHost.count(ERROR));
        } finally {
            // The timer outlives the activity, so it is stopped here even if an assertion fails.
            PayImpl.getInstance(activity).destroyTimerTask();
        }
    }
}
