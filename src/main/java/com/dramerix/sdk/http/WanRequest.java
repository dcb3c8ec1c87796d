/*
 * A singleton HTTP client that runs each request on the shared normal thread pool through
 * HttpURLConnection, instrumented by Firebase Performance. Callbacks are posted to the main thread
 * in order: onHttpStart, then onHttpSuccess or onHttpError, then onHttpEnd. Responses must be a
 * JSON envelope with an integer errno. A value of 1 passes the "data" field as a string, 2 reports
 * an invalid token and then logs the user out, and any other value reports "msg". Cookies are read
 * from CookieManager before each request and stored after it.
 */
package com.dramerix.sdk.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.dramerix.sdk.callback.HttpCallback;
import com.dramerix.sdk.thread.ThreadPoolProxyFactory;
import com.dramerix.sdk.ui.WebActivity;
import com.dramerix.sdk.utils.AppUtils;
import com.dramerix.sdk.utils.DesTool;
import com.dramerix.sdk.utils.JsonUtils;
import com.dramerix.sdk.utils.LogUtil;
import com.dramerix.sdk.utils.ResourceUtil;
import com.dramerix.sdk.utils.ToastUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Describe : 基于HttpURLConnection的网络请求
 */
public class WanRequest {
    /**
     * 单例
     */
    private static volatile WanRequest instance;
    /**
     * 主线程处理回调
     */
    private Handler handler;

    /**
     * The handler is bound to the main looper, so every callback runs on the UI thread, whichever
     * pool thread made the request.
     */
    private WanRequest() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Double-checked locking on the volatile field creates at most one instance, even under
     * concurrent first calls.
     */
    public static WanRequest getInstance() {
        if (instance == null) {
            synchronized (WanRequest.class) {
                if (instance == null) {
                    instance = new WanRequest();
                }
            }
        }
        return instance;
    }

    /**
     * Post 请求
     *
     * @param context           =
     * @param urlString         =
     * @param params            =
     * @param haveSign           签名
     * @param callBackListener  -
     */
    public void post(final Activity context, String urlString, Map<String, Object> params, boolean haveSign, final HttpCallback callBackListener) {
        // An empty URL reports an error straight away, without onHttpStart or onHttpEnd.
        if (TextUtils.isEmpty(urlString)) {
            onError(callBackListener, "请求地址为空");
        } else {
            LogUtil.i(urlString);
            String data = null;
            if (params != null) {
                // A null or empty map ends up as an empty body "".
                data = JsonUtils.mapToJsonString(params);
            }
            if (TextUtils.isEmpty(data)) {
                data = "";
            }
            //otherApi 无签名
            if (haveSign) {
                // The sign is computed from the body and appended to the URL, which for signed
                // endpoints ends in "sign=".
                String sign = DesTool.getSign(data);
                urlString = urlString + sign;
            }
            postURL(context, urlString, data, "POST", callBackListener);
        }
    }

    /**
     * @param context           android.content.Context
     * @param urlString         String
     * @param json              String
     * @param callBackListener -
     */
    public void pay(final Context context, String urlString, String json, final HttpCallback callBackListener) {
        postURL(context, urlString, json, "POST", callBackListener);
    }


    /**
     * Get请求
     *
     * @param context           =
     * @param urlString         =
     * @param callBackListener -
     */
    public void get(final Activity context, final String urlString, final HttpCallback callBackListener) {
        // With a null callback the request is never sent; it is only logged.
        if (callBackListener == null) {
            LogUtil.i("请求支付回调为空！");
        } else {
            if (TextUtils.isEmpty(urlString)) {
                onError(callBackListener, "请求地址为空");
            } else {
                postURL(context, urlString, "", "GET", callBackListener);
            }
        }
    }


    /**
     * 判断当前网络请求方式，（get/post）
     *
     * @param context       android.content.Context
     * @param urlString     String
     * @param json          post请求传递参数
     * @param requestMethod get/post
     *                      get 请求 的json 为“”就行
     * @param callback     功能回调
     */
    private void postURL(final Context context, final String urlString, final String json, String requestMethod, final HttpCallback callback) {
        onStart(callback);
        // Normalises the method. An empty value gives POST and exactly "POST" gives POST; anything
        // else, including lowercase "post", gives GET.
        final String method = TextUtils.isEmpty(requestMethod) ? "POST" : requestMethod.equals("POST") ? "POST" : "GET";
        if (TextUtils.isEmpty(urlString)) {
            onError(callback, "url is null");
        } else {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    StringBuilder resultBuffer = new StringBuilder("");
                    try {
                        URL url = new URL(urlString);
                        // The instrumented connection reports timing to Firebase Performance and
                        // is otherwise used as a plain HttpURLConnection.
                        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        conn.setRequestMethod(method);
                        conn.setRequestProperty("Charset", "UTF-8");
                        //设置连接超时为15s
                        conn.setConnectTimeout(15000);
                        // 设置是否输出：只有 POST 带请求体，开启输出会把 GET 变成 POST
                        conn.setDoOutput(method.equals("POST"));
                        // 设置是否读入
                        conn.setDoInput(true);
                        // 设置是否使用缓存
                        conn.setUseCaches(false);
                        //cookie 授权
                        String cookieStr = CookieUtil.getCookie(context, urlString);
                        // The Cookie header carries whatever CookieManager holds for this URL,
                        // which keeps the session shared with WebView pages.
                        conn.setRequestProperty("Cookie", cookieStr);
                        // 写入请求参数
                        if (method.equals("POST")) {
                            // The body must be written before getInputStream, which sends the
                            // request and waits for the response.
                            OutputStream os = conn.getOutputStream();
                            // A null json throws and is reported as a local error.
                            os.write(json.getBytes());
                            os.flush();
                            os.close();
                        }

                        // Lines are joined without line breaks through an 8 KB buffer. A status of
                        // 400 or above makes getInputStream throw, which reaches the catch below
                        // as a local error.
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"), 8 * 1024);
                        String line;
                        while ((line = br.readLine()) != null) {
                            resultBuffer.append(line);
                        }
                        br.close();

                        //cookie 存储
                        CookieUtil.setCookie(context, conn);

                        String data = resultBuffer.toString();
                        if (TextUtils.isEmpty(data)) {
                            onError(callback, "data is null");
                        } else {
                            // Text that is not JSON, or an envelope without errno, throws and is
                            // reported as a local error.
                            JSONObject resultJSONObject = new JSONObject(data);
                            int errno = resultJSONObject.getInt("errno");
                            // errno 1：查询成功  2：token失效
                            if (errno == 1) {
                                //data
                                String jsonData = resultJSONObject.getString("data");
                                if (TextUtils.isEmpty(jsonData)) {
                                    final String errorMsg = "data error：json value of data is null";
                                    LogUtil.e(errorMsg);
                                    onError(callback, errorMsg);
                                } else {
                                    //数组空判断
                                    Object json = new JSONTokener(jsonData).nextValue();
                                    if (json instanceof JSONArray) {
                                        JSONArray array = (JSONArray) json;
                                        if (array.length() == 0) {
                                            jsonData = "{}";
                                        }
                                    }
                                    onSuccess(callback, jsonData);
                                }
                            } else if (errno == 2) {
                                onError(callback, "token invaild");
                                // The error callback is posted first; the logout notice follows on
                                // the main thread after a delay.
                                loginInvalid();
                            } else {
                                final String errorMsg = "server error：" + resultJSONObject.getString("msg");
                                //服务器错误，编码错误
                                LogUtil.e(errorMsg);
                                onError(callback, errorMsg);
                            }
                        }
                    } catch (final Exception e) {
                        // Any failure in the request, whether connection, I/O or JSON, becomes a
                        // single error callback prefixed "local error:".
                        onError(callback, "local error:" + e.getMessage());
                    }
                    // Runs after success or error in every pooled path. All posts go to one
                    // Handler, so onHttpEnd always follows the result callback.
                    onEnd(callback);
                }
            };
            ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(run);
        }
    }


    private void loginInvalid() {
        // After 2000 ms on the main thread, a toast is shown and WebActivity's static handler is
        // sent TOKEN_INVALID to force logout.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showLong(AppUtils.getContext().getString(ResourceUtil.getResStr("wan_tips_login_in_vail")));
                //强制登出
                WebActivity.handler.sendEmptyMessage(WebActivity.TOKEN_INVALID);
            }
        }, 2000);

    }

    /**
     * =====================回调操作，转到主线程操作
     */

    /**
     * 开始
     *
     * @param callBack -
     */
    private void onStart(final HttpCallback callBack) {
        // Like the other dispatch helpers, this skips a null callback and posts to the main-thread
        // handler.
        if (callBack != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onHttpStart();
                }
            });
        }
    }

    /**
     * 成功
     *
     * @param callBack
     * @param data
     */
    private void onSuccess(final HttpCallback callBack, final String data) {
        if (callBack != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onHttpSuccess(data);
                }
            });
        }
    }

    /**
     * error
     *
     * @param callBack
     * @param msg
     */
    private void onError(final HttpCallback callBack, final String msg) {
        if (callBack != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onHttpError(msg);
                }
            });
        }
    }

    /**
     * 结束
     *
     * @param callBack -
     */
    private void onEnd(final HttpCallback callBack) {
        if (callBack != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onHttpEnd();
                }
            });
        }
    }
}
