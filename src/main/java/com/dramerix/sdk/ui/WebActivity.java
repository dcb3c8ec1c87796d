/*
 * Runs a WebView game shell and connects its page to native login, payment, analytics, sharing and
 * update services. On startup the stored SDK token and pay key are cleared and the SDK is
 * initialised; once that succeeds, the configured entrance URL is loaded. The page calls native
 * code through the "AndroidBox" object, passing an action name and a JSON payload to
 * H5GameMutually, and results go back through callJsMethod as javascript: URLs run on the UI
 * thread. Other code can post TOKEN_INVALID or FACEBOOK_SHARE_SUCCESS to the static handler, which
 * turns them into JS calls. File-chooser callbacks are stored in fields until onActivityResult
 * answers them with the picked photo.
 */
package com.dramerix.sdk.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.facebook.applinks.AppLinkData;
import com.dramerix.sdk.bean.PayInfo;
import com.dramerix.sdk.bean.RoleInfo;
import com.dramerix.sdk.callback.InitCallback;
import com.dramerix.sdk.callback.PayCallback;
import com.dramerix.sdk.config.ConfigUtil;
import com.dramerix.sdk.facebook.FacebookLoginCallback;
import com.dramerix.sdk.facebook.FacebookSdk;
import com.dramerix.sdk.firebase.FirebaseHelper;
import com.dramerix.sdk.googlepay.GoogleLoginCallback;
import com.dramerix.sdk.googlepay.GoogleLoginHelper;
import com.dramerix.sdk.impl.InitImpl;
import com.dramerix.sdk.impl.PayImpl;
import com.dramerix.sdk.navercafe.NaverCafeHelper;
import com.dramerix.sdk.onestore.OneStorePayHelper;
import com.dramerix.sdk.permission.PermissionHelper;
import com.dramerix.sdk.utils.AdjustHelper;
import com.dramerix.sdk.utils.DialogUtils;
import com.dramerix.sdk.utils.EventCountUtils;
import com.dramerix.sdk.utils.FileUtils;
import com.dramerix.sdk.utils.JsonUtils;
import com.dramerix.sdk.utils.LogUtil;
import com.dramerix.sdk.utils.PhotoUtils;
import com.dramerix.sdk.utils.ResourceUtil;
import com.dramerix.sdk.utils.ScreenUtils;
import com.dramerix.sdk.utils.SpUtil;
import com.dramerix.sdk.utils.ToolUtil;
import com.dramerix.sdk.web.WanWebChromeClient;
import com.dramerix.sdk.web.WanWebViewClient;
import com.dramerix.sdk.web.WebHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK init callback in initSdk dereferences webView, so initView must have assigned it before
 * that callback fires.
 */
public class WebActivity extends BaseActivity {

    // token 错误
    public static final int TOKEN_INVALID = 99;

    /**
     * WebHandler turns this message code into a JS call to facebookShareSuccess with one empty
     * string argument.
     */
    public static final int FACEBOOK_SHARE_SUCCESS = 100;

    /**
     * Static and reassigned on every initView, so it always points at the handler of the most
     * recently built activity.
     */
    public static WebHandler handler;

    // 页面是否是第一次加载
    private boolean isFirstLoad = true;
    /**
     * Filled by the legacy openFileChooser overloads and held until onActivityResult answers it,
     * then set to null so it is answered only once.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Filled by onShowFileChooser; when both callbacks are pending, onActivityResult delivers the
     * photo to this one first.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    private ImageView imgLoading;

    private WebView webView;
    private ProgressBar progressBar;
    private PhotoUtils photoUtils;

    /**
     * Becomes true only when the page reports loginSuccess; onRestart restarts the pay timer only
     * while it is true.
     */
    private boolean hasLogin = false;

    /**
     * Created on the first progress event and reused for later show/dismiss calls.
     */
    private LoadingDialog progressDialog;

    @Override
    public void initData() {
        // Reset so that, after a fresh start, the pay timer is not restarted until the page
        // reports a new login.
        hasLogin = false;
        // One slot per permission; a slot stays null when that permission is already held.
        String[] permissions = new String[2];
        if (!PermissionHelper.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            permissions[0] = Manifest.permission.READ_PHONE_STATE;
        }
        if (!PermissionHelper.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissions[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        if (permissions.length > 0) {
            PermissionHelper.requestPermission(context, PermissionHelper.REQUEST_WRITE_EXTERNAL_STORAGE, permissions);
        }
        // Runs right after the request is issued, without waiting for the user's answer.
        init();
    }

    private void init() {
        // The completion handler ignores the fetched data, so this call only starts the deferred
        // app-link fetch.
        AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
            }
        });

        initSdk();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 初始化itowan sdk
     */
    private void initSdk() {
        // Clears any token and pay key from an earlier session; the page's initSuccess action
        // stores the new token.
        SpUtil.setSdkToken(null);
        SpUtil.setPayKey(null);
        InitImpl.getInstance().init(new InitCallback() {
            @Override
            public void onSuccess() {
                // If entrance_url is missing or empty, nothing is loaded and only an error is
                // logged.
                final String url = ConfigUtil.instance().getString("entrance_url");
                if (TextUtils.isEmpty(url)) {
                    LogUtil.e("config url is null");
                } else {
                    webView.loadUrl(url);
                }
            }

            @Override
            public void onError(String msg) {
                // On init failure only a toast is shown and no page is loaded.
                toastMsg(msg);
            }
        });
    }

    @Override
    public void initView() {
        // Replaces the static handler so posted messages reach this instance's WebView.
        handler = new WebHandler();

        // 不锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 设置内容视图
        setContentView(ResourceUtil.getLayoutId("activity_web"));
        // 加载图片
        imgLoading = findViewById(ResourceUtil.getResId("wan_img_web_loading"));
        // 加载网页浮层
        webView = context.findViewById(ResourceUtil.getResId("wan_webview"));
        // 进度
        progressBar = context.findViewById(ResourceUtil.getResId("wan_web_bar"));

        // Runs before the JS interface and clients are attached, so those settings apply to the
        // first load.
        WebHelper.init(context, webView);
        // 添加js的回调对象
        webView.addJavascriptInterface(new AndroidForJs(), "AndroidBox");
        // 处理网页的各种请求
        webView.setWebViewClient(new WanWebViewClient());
        // 处理网页弹框显示之类的请求，定制网页加载行为（进度条，是否能够选择文件）
        webView.setWebChromeClient(new WanWebChromeClient() {
            // Shows the alert text in a native dialog and confirms at once, so the page's alert()
            // returns without waiting for the user; returning true stops the WebView from showing
            // its own dialog.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                DialogUtils.showH5MsgDialog(context, message);
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // During the first load, every progress event re-shows the loading dialog and
                // splash; later loads only move the progress bar.
                super.onProgressChanged(view, newProgress);

                // 设置网页加载的进度条
                progressBar.setProgress(newProgress);
                if (isFirstLoad) {
                    // Built lazily once, then reused for every show.
                    if (progressDialog == null) {
                        progressDialog = new LoadingDialog(context);
                    }
                    progressDialog.show();
                    imgLoading.setBackgroundResource(ResourceUtil.getResDraw("splash"));
                    imgLoading.setVisibility(View.VISIBLE);
                }

                // 网页加载完成，进度条消失
                if (newProgress == 100) {
                    if (isFirstLoad) {
                        isFirstLoad = false;
                        // A Handler on the current (UI) thread keeps the splash up 500 ms after
                        // progress reaches 100, then hides it and the dialog.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imgLoading.setVisibility(View.GONE);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }, 500);
                    }
                    // Hidden whenever any load reaches 100, not only the first.
                    progressBar.setVisibility(View.GONE);
                }
            }

            // Legacy overloads of the chooser: each stores the single-Uri callback and opens the
            // photo album, ignoring accept type and capture hints.
            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                choosePhoto();
            }

            @Override
            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                choosePhoto();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                choosePhoto();
            }

            // Returning true tells the WebView that filePathCallback will be answered later, in
            // onActivityResult; fileChooserParams are ignored and the album is always opened.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                choosePhoto();
                return true;
            }

        });
        // 下载的监听
        webView.setDownloadListener(new DownloadListener() {
            // Only the URL is passed to FileUtils.download; the user agent, disposition, MIME type
            // and length are not used.
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                toastMsg(ResourceUtil.getString("wan_toast_download"));
                FileUtils.download(url);
            }
        });
    }

    /**
     * Creates the PhotoUtils instance once; the picked photo comes back through onActivityResult.
     */
    private void choosePhoto() {
        if (photoUtils == null) {
            photoUtils = PhotoUtils.getInstance(context);
        }
        photoUtils.openAlbum();
    }

    /**
     * Java 调用 JS方法
     *
     * @param methodName  调用方法名
     * @param methodParam 方法参数
     */
    public void callJsMethod(final String methodName, String... methodParam) {
        // An empty method name is logged and dropped; a null context or webView returns silently,
        // with no log.
        if (TextUtils.isEmpty(methodName)) {
            LogUtil.e("JsMethod is null!!!");
            return;
        }
        if (context == null || webView == null) {
            return;
        }
        // Builds a comma-separated list of single-quoted arguments. Example: callJsMethod("f",
        // "a'b", "c") gives 'a\'b','c', and the call becomes javascript:f('a\'b','c'). A null
        // element becomes 'null', and a null varargs array gives f().
        final StringBuilder paramContent = new StringBuilder();
        if (methodParam != null) {
            int paramLength = methodParam.length;
            if (paramLength > 0) {
                for (int i = 0; i < paramLength; i++) {
                    if (i != 0) {
                        paramContent.append(",");
                    }
                    paramContent.append("'");
                    // Escaped so that quotes and backslashes in the value stay inside the JS string.
                    paramContent.append(String.valueOf(methodParam[i]).replace("\\", "\\\\").replace("'", "\\'"));
                    paramContent.append("'");
                }
            }
        }

        // Callers include bridge and SDK callbacks off the UI thread, while WebView.loadUrl must
        // run on the UI thread, so the call is posted there.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The method name is inserted unescaped, so it must be a plain JS identifier.
                String jsMethod = String.format("javascript:%s(%s)", methodName, paramContent.toString());
                LogUtil.i(String.format("%s -->", methodName));
                webView.loadUrl(jsMethod);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.i("********** onRestart **********");
        // Restarts the pay timer only after a login; onStop cancels it every time, so it runs only
        // while the activity is visible.
        if (hasLogin) {
            PayImpl.getInstance(context).startTimerTask();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i("********** onStop **********");
        PayImpl.getInstance(context).cancelTimerTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i("********** onDestroy **********");
        // Releases the payment cache, the Google login helper and the OneStore connection when the
        // activity ends.
        PayImpl.getInstance(context).clearCache();
        GoogleLoginHelper.destroy();
        OneStorePayHelper.disConnect();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i("********** onActivityResult **********");
        // Every result goes to all three helpers before the photo handling, whatever its
        // requestCode.
        FacebookSdk.onActivityResult(requestCode, resultCode, data);
        GoogleLoginHelper.onActivityResult(requestCode, resultCode, data);
        OneStorePayHelper.onActivityResult(requestCode, resultCode, data);
        try {
            // On a successful pick, the saved photo path becomes a file URI, delivered to the
            // newer callback if pending, otherwise to the legacy one.
            if (photoUtils != null && photoUtils.isSuccess(requestCode, resultCode, data)) {
                Uri path = Uri.fromFile(new File(photoUtils.getPhotoPath()));
                if (uploadMessageAboveL != null) {
                    Uri[] results = {path};
                    uploadMessageAboveL.onReceiveValue(results);
                    uploadMessageAboveL = null;
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(path);
                    uploadMessage = null;
                }
            }
            // On any other result, each pending callback gets null, which ends the WebView's
            // pending chooser request.
            if (photoUtils != null && !photoUtils.isSuccess(requestCode, resultCode, data)) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
            }
        } catch (Exception e) {
            // Only logged; any callback not yet answered stays stored.
            LogUtil.i("get photo Exception");
        }
    }

    /**
     * js 调用 java 方法
     */
    public class AndroidForJs {

        /**
         * Called on the WebView's JavaBridge thread, not the UI thread. action must not be null,
         * because a switch on a null String throws NullPointerException; unknown actions are
         * ignored.
         */
        @JavascriptInterface
        public void H5GameMutually(final String action, final String json) {
            LogUtil.i(action + " -->");
            switch (action) {
                case "onload":
                    // Replies to the page's onload with device info through sdkShellInit.
                    String devInfo = InitImpl.getInstance().getDevInfo();
                    callJsMethod("sdkShellInit", devInfo);
                    break;
                case "initSuccess":
                    initSuccess(json);
                    break;
                case "facebookLogin":
                    // The type value is passed through and echoed back to the page in the login
                    // result.
                    String isAutoLogin = JsonUtils.getStringValue(json, "type");
                    facebookLogin(isAutoLogin);
                    break;
                case "googleLogin":
                    String googleLoginType = JsonUtils.getStringValue(json, "type");
                    googleLogin(googleLoginType);
                    break;
                case "loginSuccess":
                    // 是否新用户，1为新用户
                    String isNewUser = JsonUtils.getStringValue(json, "isNewUser");
                    // A new user (isNewUser "1") only has registration counted; any other value
                    // starts the pay timer now.
                    final String uid = JsonUtils.getStringValue(json, "uid");
                    hasLogin = true;
                    SpUtil.setUserId(uid);
                    if ("1".equals(isNewUser)) {
                        EventCountUtils.registerSuccess(uid);
                    } else {
                        PayImpl.getInstance(context).startTimerTask();
                    }
                    break;
                case "screenshot":
                    // Posted to the UI thread before capturing; username and password are read but
                    // shotPhoto does not use them.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final String username = JsonUtils.getStringValue(json, "username");
                            final String password = JsonUtils.getStringValue(json, "password");
                            shotPhoto(username, password);
                        }
                    });
                    break;
                case "paySuccess":
                    // Only reports the purchase to analytics; no native payment is started here.
                    webPaySuccess(json);
                    break;
                case "facebookShare":
                    String msg = JsonUtils.getStringValue(json, "msg");
                    String url = JsonUtils.getStringValue(json, "url");
                    // Opens a separate share activity with the page's message and URL.
                    FacebookShareActivity.openFacebookShareView(context, msg, url);
                    break;
                case "openNaver":
                    NaverCafeHelper.startHome(context);
                    break;
                case "eventCount":
                    eventCount(json);
                    break;
                case "copy":
                    String content = JsonUtils.getStringValue(json, "content");
                    // Copies the page's content value through ToolUtil.
                    ToolUtil.copy(content);
                    break;
                case "androidPay":
                    // Starts a native purchase from the page's product and role fields.
                    pay(json);
                    break;
            }
        }

        /**
         * 初始化成功
         *
         * @param json 营运接口信息
         */
        private void initSuccess(String json) {
            // sdk token
            String token = JsonUtils.getStringValue(json, "token");
            // Stores the token that initSdk cleared earlier.
            SpUtil.setSdkToken(token);

            // naver cafe 设置
            int cafeId = JsonUtils.getIntValue(json, "naver_cafe_id");
            String clientId = JsonUtils.getStringValue(json, "naver_client_id");
            String clientSecret = JsonUtils.getStringValue(json, "naver_client_secret");
            // Configures Naver Cafe from server values; a missing cafe id is whatever
            // JsonUtils.getIntValue returns for an absent key.
            NaverCafeHelper.init(context, cafeId, clientId, clientSecret);

            // google 登录服务器的认证id
            String googleClientId = JsonUtils.getStringValue(json, "google_client_id");
            GoogleLoginHelper.setGoogleServerClientId(googleClientId);

            // 商店类型
            String storeType = JsonUtils.getStringValue(json, "store_type");
            LogUtil.i(storeType);
            if (!TextUtils.isEmpty(storeType)) {
                // store_type must be numeric; Integer.valueOf throws NumberFormatException
                // otherwise, which ends this method before the update check.
                PayImpl.getInstance(context).setStoreType(Integer.valueOf(storeType));
            }

            // 版本更新
            int updateStatus = JsonUtils.getIntValue(json, "update_status");
            // update_status 0 means no update, 2 a forced update, and any other non-zero value an
            // optional one; e.g. 1 shows a dismissible dialog.
            if (updateStatus != 0) {
                String versionInfo = JsonUtils.getStringValue(json, "update_versions");

                // The dialog appears only when InitImpl.isUpdate accepts the server's version
                // info.
                if (InitImpl.getInstance().isUpdate(versionInfo)) {

                    String content = JsonUtils.getStringValue(json, "update_notice");
                    String downloadUrl = JsonUtils.getStringValue(json, "update_url");
                    boolean forceUpdate = updateStatus == 2;

                    // Constructing the dialog is enough here; no reference to it is kept.
                    new UpdateDialog(context, downloadUrl, content, forceUpdate);
                }
            }
        }

        /**
         * 有存储权限则截图保存，否则请求权限或提示
         */
        public void shotPhoto(String name, String password) {
            // With storage permission, the screen is captured and saved; without it, permission is
            // requested only if a rationale should be shown, otherwise a toast explains. Both
            // arguments go unused.
            if (PermissionHelper.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Bitmap bitmap = ScreenUtils.screenShot(context, false);
                FileUtils.saveImage(bitmap);
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionHelper.requestPermission(context, PermissionHelper.REQUEST_WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    toastMsg(ResourceUtil.getString("wan_toast_permission_storage"));
                }
            }
        }


        private void facebookLogin(String isAutoLogin) {
            // Shared by both outcomes: success adds userToken, result 1 and, if non-empty,
            // nikeName; failure adds only result 0, so the page always gets back the type it sent.
            final Map<String, Object> map = new HashMap<>(20);
            map.put("type", isAutoLogin);
            FacebookSdk.login(context, isAutoLogin, new FacebookLoginCallback() {
                @Override
                public void onSuccess(String token, String nickName) {
                    // 登录成功
                    map.put("userToken", token);
                    map.put("result", 1);
                    if (!TextUtils.isEmpty(nickName)) {
                        map.put("nikeName", nickName);
                    }
                    final String info = JsonUtils.mapToJsonString(map);
                    LogUtil.i("facebook login success====");
                    callJsMethod("facebookLoginResult", info);
                }

                @Override
                public void onError(String msg) {
                    // 登录失败
                    map.put("result", 0);
                    String info = JsonUtils.mapToJsonString(map);
                    callJsMethod("facebookLoginResult", info);
                }
            });
        }

        private void googleLogin(String type) {
            // Same result shape as facebookLogin, with no nickname field.
            final Map<String, Object> map = new HashMap<>(20);
            map.put("type", type);
            GoogleLoginHelper.googleLogin(context, new GoogleLoginCallback() {
                @Override
                public void onSuccess(String token) {
                    // 登录成功
                    map.put("userToken", token);
                    map.put("result", 1);
                    final String info = JsonUtils.mapToJsonString(map);
                    LogUtil.i("google login success====");
                    callJsMethod("googleLoginResult", info);
                }

                @Override
                public void onError(String msg) {
                    // 登录失败
                    map.put("result", 0);
                    String info = JsonUtils.mapToJsonString(map);
                    callJsMethod("googleLoginResult", info);
                }
            });
        }

        private void webPaySuccess(String json) {
            LogUtil.i("web paySuccess...");

            // 支付金额
            String amount = JsonUtils.getStringValue(json, "amount");
            // 订单id
            String orderId = JsonUtils.getStringValue(json, "orderId");
            // 货币标识
            String currencyCode = JsonUtils.getStringValue(json, "currencyCode");
            // Counted only when amount is non-empty; currency code and order id are passed even if
            // empty.
            if (!TextUtils.isEmpty(amount)) {
                EventCountUtils.paySuccess(amount, currencyCode, orderId);
                LogUtil.i("counted :" + orderId + "  currencyCode:" + currencyCode + "  amount：" + amount);
            } else {
                LogUtil.i("web paySuccess: amount is null");
            }
        }

        /**
         * 事件统计
         *
         * @param json json数据
         */
        private void eventCount(String json) {
            // type picks one of three trackers, and each also needs its own event field to be
            // non-empty; otherwise nothing is sent. Example: {"type":"adjust","adjust_id":"x"}
            // calls AdjustHelper.countEvent("x").
            String type = JsonUtils.getStringValue(json, "type");
            if (TextUtils.isEmpty(type)) {
                LogUtil.i("event type is empty");
            } else {
                // facebook事件
                final String facebookEvent = JsonUtils.getStringValue(json, "facebook_event");
                final String adjustId = JsonUtils.getStringValue(json, "adjust_id");
                final String firebaseEvent = JsonUtils.getStringValue(json, "firebase_event");
                String tempJson = JsonUtils.getStringValue(json, "params");
                // An empty params string becomes null before the Bundle conversion.
                String paramJson = TextUtils.isEmpty(tempJson) ? null : tempJson;

                if ("facebook".equals(type) && !TextUtils.isEmpty(facebookEvent)) {
                    final Bundle params = JsonUtils.jsonToBundle(paramJson);
                    FacebookSdk.eventCount(facebookEvent, params);
                } else if ("adjust".equals(type) && !TextUtils.isEmpty(adjustId)) {
                    AdjustHelper.countEvent(adjustId);
                } else if ("firebase".equals(type) && !TextUtils.isEmpty(firebaseEvent)) {
                    final Bundle eventValue = JsonUtils.jsonToBundle(paramJson);
                    FirebaseHelper.eventCount(firebaseEvent, eventValue);
                }
            }
        }

        private void pay(String json) {
            String money = JsonUtils.getStringValue(json, "money");
            String extraInfo = JsonUtils.getStringValue(json, "extra_info");

            String roleName = JsonUtils.getStringValue(json, "role_name");
            String roleLevel = JsonUtils.getStringValue(json, "role_level");
            String roleId = JsonUtils.getStringValue(json, "role_id");
            String serverId = JsonUtils.getStringValue(json, "server_id");
            String serverName = JsonUtils.getStringValue(json, "server_name");
            String productDesc = JsonUtils.getStringValue(json, "product_desc");
            String productId = JsonUtils.getStringValue(json, "product_id");

            // 支付信息
            PayInfo payInfo = new PayInfo();
            // product_desc is used for both description and product name; server id and name map
            // to the role's zone.
            payInfo.setDesc(productDesc);
            payInfo.setExtraInfo(extraInfo);
            payInfo.setMoney(money);
            payInfo.setProductId(productId);
            payInfo.setProductName(productDesc);
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setRoleId(roleId);
            roleInfo.setRoleName(roleName);
            roleInfo.setRoleLevel(roleLevel);
            roleInfo.setZoneId(serverId);
            roleInfo.setZoneName(serverName);
            payInfo.setRoleInfo(roleInfo);
            // The callbacks only log; the page is not told the result from here.
            PayImpl.getInstance(context).pay(payInfo, new PayCallback() {
                @Override
                public void onSuccess() {
                    LogUtil.i("game get pay result success!");
                }

                @Override
                public void onError(String msg) {
                    LogUtil.i("game get pay result onError:" + msg);
                }
            });
        }
    }

    /**
     * 用来通知Web调用方法
     */
    @SuppressLint("HandlerLeak")
    public class WebHandler extends Handler {
        /**
         * Created in initView, so messages run on that thread's looper; codes other than the two
         * constants are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TOKEN_INVALID) {
                // The empty argument makes the page receive tokenInvaild('').
                callJsMethod("tokenInvaild", "");
            } else if (msg.what == FACEBOOK_SHARE_SUCCESS) {
                callJsMethod("facebookShareSuccess", "");
            }
        }
    }
}
