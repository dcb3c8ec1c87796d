// Stand-in for the game's server: answers the app's /h5 endpoints on 127.0.0.1 from its own state.
package com.dramerix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Small HTTP server for the app's pay, setting and log endpoints. Every answer is HTTP 200 with
 * {"errno":..,"msg":..,"data":..}: errno 1 success, 2 token invalid, 0 error.
 */
public class GameServer {

    public static final int PORT = 18473;
    public static final String DEFAULT_GOOGLE_PAY_KEY = "stub-google-pay-key";
    public static final String DEFAULT_ONE_STORE_KEY = "stub-one-store-key";
    public static final String DEFAULT_CURRENCY = "USD";
    /** JVM-wide slot for the running HttpServer, shared by every classloader. */
    private static final String GLOBAL_KEY = GameServer.class.getName() + ".server";

    private static GameServer instance;

    /** Settings answered by /h5/sdk/setting and used by verify; tests may change them. */
    public volatile String googlePayKey = DEFAULT_GOOGLE_PAY_KEY;
    public volatile String oneStoreKey = DEFAULT_ONE_STORE_KEY;
    public volatile String currency = DEFAULT_CURRENCY;

    private volatile boolean verifyFails;
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final List<JSONObject> logs = new CopyOnWriteArrayList<>();
    private final AtomicInteger counter = new AtomicInteger();
    private final HttpServer server;

    private GameServer() throws IOException {
        // A server left by another classloader (e.g. another Robolectric sandbox) gives up the port.
        Object old = System.getProperties().get(GLOBAL_KEY);
        if (old instanceof HttpServer) {
            ((HttpServer) old).stop(0);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "GameServer");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread inherits daemon status from the thread that starts it.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.getProperties().put(GLOBAL_KEY, server);
    }

    /** Starts the server once per classloader and returns the running instance. */
    public static synchronized GameServer start() {
        // Rebuilt when a server from another classloader has since taken the port.
        if (instance == null || System.getProperties().get(GLOBAL_KEY) != instance.server) {
            try {
                instance = new GameServer();
            } catch (IOException e) {
                throw new IllegalStateException("GameServer cannot bind port " + PORT, e);
            }
        }
        return instance;
    }

    /** Base URL of the server, e.g. for the app's sdkUrl setting. */
    public static String baseUrl() {
        return "http://127.0.0.1:" + PORT;
    }

    /** Makes both verify endpoints answer errno 0 "verify failed". */
    public void setVerifyFails(boolean fails) {
        verifyFails = fails;
    }

    /** Uploaded log entries in arrival order: the posted body plus its "sign". */
    public List<JSONObject> logs() {
        return new ArrayList<>(logs);
    }

    /** Recorded orders by order id: order_id, amount, product_id, product_name, extra_info. */
    public Map<String, JSONObject> orders() {
        return Collections.unmodifiableMap(orders);
    }

    /** Clears orders, logs and the verify switch and restores the default settings. */
    public void reset() {
        orders.clear();
        logs.clear();
        verifyFails = false;
        googlePayKey = DEFAULT_GOOGLE_PAY_KEY;
        oneStoreKey = DEFAULT_ONE_STORE_KEY;
        currency = DEFAULT_CURRENCY;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = route(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(), body);
        } catch (Exception e) {
            answer = answer(0, "bad request: " + e.getMessage(), new JSONObject());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JSONObject route(String path, String query, String body) throws Exception {
        if (query != null && ("&" + query + "&").contains("&token=&")) {
            return answer(2, "token invalid", new JSONObject());
        }
        switch (path) {
            case "/h5/sdk/setting":
                JSONObject keys = new JSONObject();
                keys.put("google_pay_key", googlePayKey);
                keys.put("one_store_key", oneStoreKey);
                return answer(1, "ok", keys);
            case "/h5/pay/init":
                return payInit(new JSONObject(body));
            case "/h5/pay/verify/google":
            case "/h5/pay/verify/onestore":
                return verifyFails ? answer(0, "verify failed", new JSONObject())
                        : answer(1, "ok", verify(path.endsWith("google"), new JSONArray(body)));
            case "/h5/game/sdklog":
                JSONObject entry = new JSONObject(body);
                entry.put("sign", query != null && query.startsWith("sign=") ? query.substring(5) : "");
                logs.add(entry);
                System.out.println("GameServer sdklog: " + entry);
                return answer(1, "ok", new JSONObject());
            default:
                return answer(0, "unknown path", new JSONObject());
        }
    }

    private JSONObject payInit(JSONObject request) throws Exception {
        for (String field : new String[]{"product_id", "amount"}) {
            if (request.isNull(field) || request.optString(field).isEmpty()) {
                return answer(0, field + " is empty", new JSONObject());
            }
        }
        String orderId = "O" + counter.incrementAndGet() + System.currentTimeMillis();
        JSONObject order = new JSONObject();
        order.put("order_id", orderId);
        order.put("amount", request.get("amount"));
        order.put("product_id", request.getString("product_id"));
        order.put("product_name", request.optString("product_name"));
        order.put("extra_info", request.optString("extra_info"));
        orders.put(orderId, order);
        JSONObject data = new JSONObject();
        data.put("order_id", orderId);
        data.put("product_id", order.getString("product_id"));
        data.put("pay_url", baseUrl() + "/h5/pay/page?order_id=" + orderId);
        data.put("cut", "0");
        return answer(1, "ok", data);
    }

    /** One entry per purchase whose developerPayload is a recorded order; others are left out. */
    private JSONArray verify(boolean google, JSONArray purchases) throws Exception {
        JSONArray result = new JSONArray();
        for (int i = 0; i < purchases.length(); i++) {
            JSONObject item = purchases.getJSONObject(i);
            JSONObject data = google ? item.getJSONObject("INAPP_PURCHASE_DATA")
                    : new JSONObject(item.getString("purchaseData"));
            JSONObject order = orders.get(data.optString("developerPayload"));
            if (order != null) {
                JSONObject ok = new JSONObject();
                if (google) {
                    ok.put("purchaseToken", data.getString("purchaseToken"));
                } else {
                    ok.put("purchase_id", data.getString("purchaseId"));
                }
                ok.put("amount", order.get("amount"));
                ok.put("currency", currency);
                result.put(ok);
            }
        }
        return result;
    }

    private static JSONObject answer(int errno, String msg, Object data) {
        try {
            return new JSONObject().put("errno", errno).put("msg", msg).put("data", data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
