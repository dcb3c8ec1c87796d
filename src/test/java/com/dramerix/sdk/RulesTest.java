/*
 * Checks helpers the pay flow depends on: InitImpl.isUpdate version lists, WanRequestHelper's
 * handling of server errors and empty data, WanRequest.get against a one-shot local socket, SpUtil
 * id and key caching, and JsonUtils parsing of pay answers by PayImpl.payType. Each test stands
 * alone. Only the last one changes static state (payType), and it puts back "google" in a finally
 * block.
 */
package com.dramerix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.CookieManager;

import com.dramerix.sdk.bean.PayInfo;
import com.dramerix.sdk.bean.RoleInfo;
import com.dramerix.sdk.callback.HttpCallback;
import com.dramerix.sdk.config.Constants;
import com.dramerix.sdk.http.WanRequest;
import com.dramerix.sdk.http.WanRequestHelper;
import com.dramerix.sdk.impl.InitImpl;
import com.dramerix.sdk.impl.PayImpl;
import com.dramerix.sdk.ui.WebActivity;
import com.dramerix.sdk.utils.JsonUtils;
import com.dramerix.sdk.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The rules the pay jobs rest on: update ranges, server answers, caches and pay parsing. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void isUpdateMatchesVersionRanges() {
        // The four strings are asserted exactly as given. "5;0,3" is false although its second
        // pair spans 1.
        InitImpl init = InitImpl.getInstance();
        // The app's version code is 1.
        assertTrue(init.isUpdate("3,0"));
        assertTrue(init.isUpdate("5,9;1,1"));
        assertFalse(init.isUpdate("5;0,3"));
        assertFalse(init.isUpdate("2,9;5,7"));
    }

    @Test
    public void wanRequestReportsServerErrorsAndPassesEmptyArraysAsObject() {
        WebActivity activity = TestHost.startWeb();
        // A stored token is set before the requests are sent.
        SpUtil.setSdkToken("t1");
        List<String> results = new ArrayList<>();
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onHttpSuccess(String result) {
                results.add("ok " + result);
            }

            @Override
            public void onHttpError(String err) {
                results.add("error " + err);
            }
        };
        // An empty product_id makes the server reject the order. The callback gets the server's
        // message behind a "server error：" prefix.
        PayInfo noProduct = new PayInfo();
        noProduct.setMoney("1");
        noProduct.setProductId("");
        noProduct.setRoleInfo(new RoleInfo());
        WanRequestHelper.getOrder(activity, noProduct, callback);
        // A purchase for no recorded order: the server approves none and answers data [].
        WanRequestHelper.getPayCallback(activity, "google",
                "[{\"INAPP_PURCHASE_DATA\":{\"developerPayload\":\"none\",\"purchaseToken\":\"x\"}}]", callback);
        // The two calls finish in either order, so contains is used rather than a fixed list.
        TestHost.await(() -> results.size() == 2);
        assertTrue(results.toString(), results.contains("error server error：product_id is empty"));
        // The approved-none answer, data [], reaches onHttpSuccess as "{}".
        assertTrue(results.toString(), results.contains("ok {}"));
    }

    @Test
    public void wanRequestGetSendsGetAndStoresEachCookie() throws Exception {
        // Port 0 picks a free port; backlog 1 on loopback serves this single request.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            String[] requestLine = new String[1];
            Thread answer = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Keeps the request line, then reads headers up to the blank line that ends
                    // them.
                    requestLine[0] = in.readLine();
                    while (!in.readLine().isEmpty()) {
                        // the request's headers
                    }
                    // Content-Length equals body.length() only because the body is ASCII. Two
                    // separate Set-Cookie headers test that each cookie is kept.
                    String body = "{\"errno\":1,\"data\":\"ok\"}";
                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nSet-Cookie: sid=s1; Path=/\r\n"
                            + "Set-Cookie: lang=ko; Path=/\r\nContent-Length: " + body.length()
                            + "\r\nConnection: close\r\n\r\n" + body).getBytes());
                } catch (IOException e) {
                    // Rethrown unchecked because the Runnable cannot throw IOException.
                    throw new UncheckedIOException(e);
                }
            });
            answer.start();
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/get";
            List<String> results = new ArrayList<>();
            WanRequest.getInstance().get(Robolectric.setupActivity(Activity.class), url, new HttpCallback() {
                @Override
                public void onHttpSuccess(String result) {
                    results.add(result);
                }

                @Override
                public void onHttpError(String err) {
                    results.add("error " + err);
                }
            });
            TestHost.await(() -> results.size() == 1);
            // With errno 1, only the data field "ok" is handed to onHttpSuccess.
            assertEquals(Arrays.asList("ok"), results);
            assertTrue(requestLine[0], requestLine[0].startsWith("GET /get "));
            // Both cookies from the response are found in CookieManager for the same URL.
            String cookies = CookieManager.getInstance().getCookie(url);
            assertTrue(cookies, cookies.contains("sid=s1") && cookies.contains("lang=ko"));
        }
    }

    @Test
    public void spUtilKeepsRandomIdAndPrefersStoredAppKey() {
        // The id is made once and then returned from storage unchanged.
        String id = SpUtil.getPhoneRandomId();
        assertFalse(id.isEmpty());
        assertEquals(id, SpUtil.getPhoneRandomId());
        // An empty stored value counts as missing, so a new non-empty id is made.
        SpUtil.put(Constants.SDK_TAG + "_randomId", "");
        String renewed = SpUtil.getPhoneRandomId();
        assertFalse(renewed.isEmpty());
        assertNotEquals(id, renewed);

        SpUtil.remove(SpUtil.CHANNEL_KEY);
        // With nothing stored, the configured key "local-channel-key" is returned. It is the key
        // PayTest signs with.
        assertEquals("local-channel-key", SpUtil.getAppKey());
        SpUtil.put(SpUtil.CHANNEL_KEY, "stored-key");
        assertEquals("stored-key", SpUtil.getAppKey());
    }

    @Test
    public void payAnswersAreReadByStoreUntilTheFirstBadEntry() {
        // The first entry has purchaseToken and purchase_id; the second has only purchase_id.
        String answer = "[{\"purchaseToken\":\"tok\",\"purchase_id\":\"p1\",\"amount\":\"2\",\"currency\":\"KRW\"},"
                + "{\"purchase_id\":\"p2\",\"amount\":\"3\",\"currency\":\"KRW\"}]";
        try {
            TestHost.setStatic(PayImpl.class, "payType", "google");
            // For "google" the purchaseToken field is read. The second entry lacks it, so reading
            // stops there: one token and one map.
            assertEquals(Arrays.asList("tok"), JsonUtils.getStringJSONArray(answer));
            List<Map<String, String>> google = JsonUtils.getPayCountInfo(answer);
            assertEquals(1, google.size());
            // The google map keeps purchaseToken, amount and currency, but not purchase_id.
            assertEquals(Map.of("purchaseToken", "tok", "amount", "2", "currency", "KRW"), google.get(0));

            TestHost.setStatic(PayImpl.class, "payType", "onestore");
            // For "onestore" purchase_id is read, which both entries have, so both are parsed.
            assertEquals(Arrays.asList("p1", "p2"), JsonUtils.getStringJSONArray(answer));
            assertEquals(Map.of("purchase_id", "p2", "amount", "3", "currency", "KRW"),
                    JsonUtils.getPayCountInfo(answer).get(1));
        } finally {
            // payType is static, so it is put back for later tests.
            TestHost.setStatic(PayImpl.class, "payType", "google");
        }
    }
}
