/*
 * A static bridge to the Facebook SDK for login, link sharing, Graph queries and app-event
 * logging. Login and sharing share one lazily built CallbackManager, so the host Activity has to
 * pass its onActivityResult to onActivityResult before any login or share callback can fire. A
 * login ends in getNickName, which asks the Graph API for the user's name, caches it through
 * SpUtil and hands the access token and name to the caller's FacebookLoginCallback. Purchase,
 * registration and custom events each build a new AppEventsLogger bound to the app id read from
 * the facebook_app_id string resource.
 */
package com.dramerix.sdk.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.dramerix.sdk.ui.WebActivity;
import com.dramerix.sdk.utils.AppUtils;
import com.dramerix.sdk.utils.EventCountUtils;
import com.dramerix.sdk.utils.LogUtil;
import com.dramerix.sdk.utils.ResourceUtil;
import com.dramerix.sdk.utils.SpUtil;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Currency;

import org.json.JSONObject;

public class FacebookSdk {

  /**
   * Created on first use by getCallbackManager and then kept. onActivityResult does nothing until
   * it exists, so results that arrive before any login or share registration are dropped.
   */
  private static CallbackManager callbackManager;
  /**
   * Built from the first Activity passed to registerShareListener or share, then reused even when
   * later calls pass another Activity.
   */
  private static ShareDialog shareDialog;

  public static CallbackManager getCallbackManager() {
    if (callbackManager == null) {
      callbackManager = CallbackManager.Factory.create();
    }
    return callbackManager;
  }

  /**
   * Logs a purchase in the given ISO 4217 currency. The amount goes through getPrice and
   * Float.valueOf, so "1299.00" is logged as 1299.0. An empty price string or an unknown currency
   * code throws, and the catch then ends the method without logging a purchase.
   */
  public static void paySuccess(String money, String currencyCode) {
    try {
      String facebookAppId = AppUtils.getContext().getResources().getString(ResourceUtil.getResStr("facebook_app_id"));
      AppEventsLogger logger = AppEventsLogger.newLogger(AppUtils.getContext(), facebookAppId);
      String count = getPrice(money);
      LogUtil.i("facebook count: " +  BigDecimal.valueOf(Float.valueOf(count)) +" " + Currency.getInstance(currencyCode));
      logger.logPurchase(BigDecimal.valueOf(Float.valueOf(count)),
          Currency.getInstance(currencyCode));
    } catch (Exception e) {
      e.getMessage();
    }
  }

  /**
   * Keeps only ASCII digits and dots, e.g. "US$1,299.00" gives "1299.00" and "4,99 €" gives "4.99".
   * Null or empty input gives "0"; input with no digits gives "", which makes the caller's parse
   * throw.
   */
  private static String getPrice(String price) {
    String count;
    if (TextUtils.isEmpty(price)) {
      count = "0";
    } else {
      price = EventCountUtils.decimalCommaToDot(price);
      StringBuilder valueBuilder = new StringBuilder();
      for (int i = 0; i < price.length(); i++) {
        char ch = price.charAt(i);
        if (ch >= '0' && ch <= '9') {
          valueBuilder.append(ch);
        } else if (ch == '.') {
          valueBuilder.append(ch);
        }
      }
      count = valueBuilder.toString();
    }
    return count;
  }

  /**
   * Sends the standard complete-registration event, with the method fixed to "Account" and the
   * user id under "uid".
   */
  public static void registerSuccess(String uid) {
    Bundle params = new Bundle();
    params.putString("fb_registration_method", "Account");
    params.putString("uid", uid);
    eventCount("fb_mobile_complete_registration", params);
  }

  /**
   * Empty event names are skipped. A null params bundle uses the logEvent overload that takes no
   * parameters.
   */
  public static void eventCount(String eventName, Bundle params) {
    if (!TextUtils.isEmpty(eventName)) {
      LogUtil.i("facebook count event: " + eventName);
      String facebookAppId = AppUtils.getContext().getResources().getString(ResourceUtil.getResStr("facebook_app_id"));
      if (params != null) {
        AppEventsLogger.newLogger(AppUtils.getContext(), facebookAppId).logEvent(eventName, params);
      } else {
        AppEventsLogger.newLogger(AppUtils.getContext(), facebookAppId).logEvent(eventName);
      }
    }
  }

  /**
   * Returns the Base64 SHA-1 digest of the app's signing certificate, the form of a Facebook key
   * hash. With several signatures, only the last one's hash is returned. If the package lookup or
   * the digest fails, the error is logged and "" is returned.
   */
  public static String getKeyHash(Activity context) {

    String resultKey = "";
    try {
      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
      for (Signature signature : info.signatures) {

        MessageDigest md = MessageDigest.getInstance("SHA");
        md.update(signature.toByteArray());
        byte[] digest = md.digest();
        Log.e("KeyHash:", Base64.encodeToString(digest, Base64.DEFAULT));
        resultKey = Base64.encodeToString(digest, Base64.DEFAULT);
      }
    } catch (Exception e) {
      Log.e("KeyHash:", e.getMessage());
    }
    return resultKey;
  }

  /**
   * Called from the host Activity's onActivityResult, it routes the result to the login and share
   * callbacks registered on callbackManager.
   */
  public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (callbackManager != null) {
      callbackManager.onActivityResult(requestCode, resultCode, data);
    }

  }

  /**
   * With isAutoLogin "1" and a live, unexpired token, the dialog is skipped: a cached nickname is
   * returned at once, otherwise getNickName fetches one. Any other value, or no valid token, opens
   * the login dialog for public_profile.
   */
  public static void login(Activity context, String isAutoLogin, FacebookLoginCallback facebookCallback) {

    if (facebookCallback == null) {
      LogUtil.i("Login: param loginCallback id null");
      return;
    }                 //是否登录过
    if ("1".equals(isAutoLogin) && isLogin()) {
      String nickName = SpUtil.getFacebookNickName();
      if (TextUtils.isEmpty(nickName)) {
        getNickName(facebookCallback);
      } else {
        facebookCallback.onSuccess(AccessToken.getCurrentAccessToken().getToken(), nickName);
      }
      return;
    }    //之前没有登录
    LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList("public_profile"));
    // Registering after the dialog launch still works, because the outcome only arrives later
    // through onActivityResult.
    LoginManager.getInstance().registerCallback(getCallbackManager(), new FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult loginResult) {
        getNickName(facebookCallback);
      }

      @Override
      public void onCancel() {
        facebookCallback.onError("登录取消");
      }

      @Override
      public void onError(FacebookException error) {
        facebookCallback.onError("登录失败：" + error.toString());
      }
    });

  }

  /**
   * Requests /me asynchronously with the current token. A null response object yields an empty
   * name, which is still stored; login treats an empty cached name as missing, so the next auto
   * login fetches it again.
   */
  private static void getNickName(FacebookLoginCallback facebookCallback) {
      GraphRequest request = GraphRequest.newMeRequest(
              AccessToken.getCurrentAccessToken(),
              new GraphRequest.GraphJSONObjectCallback() {
                  @Override
                  public void onCompleted(JSONObject object, GraphResponse response){
                      String nickName = "";
                      if(null != object){
                          nickName = object.optString("name");
                      }
                      SpUtil.setFacebookNickName(nickName);
                      facebookCallback.onSuccess(AccessToken.getCurrentAccessToken().getToken(), nickName);
                  }
              });
      request.executeAsync();
  }

  /**
   * True only when a token exists and has not expired. Both login's auto path and logout depend on
   * this check.
   */
  public static boolean isLogin() {
    return AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired();
  }

  public static void logout() {
    if (isLogin()) {
      LoginManager.getInstance().logOut();
      LogUtil.i("logout: facebook");
    }
  }

  /**
   * Queries /me for the fields named in msg, a comma-separated list such as "id,name", and
   * delivers the JSON asynchronously. An empty msg or a null callback only logs and returns.
   */
  public static void getApiInfo(String msg, GraphRequest.GraphJSONObjectCallback callback) {
    if (TextUtils.isEmpty(msg)) {
      LogUtil.i("getFacebookApiInfo: param msg is null");
      return;
    }
    if (callback == null) {
      LogUtil.i("getFacebookApiInfo: param callback is null");
      return;
    }
    GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), callback);
    Bundle parameters = new Bundle();
    parameters.putString("fields", msg);
    request.setParameters(parameters);
    request.executeAsync();
  }



  /**
   * Every path finishes the given Activity, so it should be a host used only for sharing. Success
   * also sends FACEBOOK_SHARE_SUCCESS to WebActivity.handler on the UI thread.
   */
  public static void registerShareListener(final Activity context) {
    if (shareDialog == null) {
      shareDialog = new ShareDialog(context);
    }
    shareDialog.registerCallback(getCallbackManager(), new FacebookCallback<Sharer.Result>() {
      @Override
      public void onSuccess(Sharer.Result result) {
        LogUtil.i("onSuccess分享成功>>>>>> ");
        context.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            WebActivity.handler.sendEmptyMessage(WebActivity.FACEBOOK_SHARE_SUCCESS);
          }
        });
        context.finish();
      }

      @Override
      public void onCancel() {
        Log.i("fqSdk", "分享取消");
        context.finish();
      }

      @Override
      public void onError(FacebookException error) {
        Log.i("fqSdk", "分享失败");
        context.finish();
      }
    });
  }
  /**
   * Builds link content that uses msg as both the quote and the hashtag. When the dialog cannot
   * show link content, the call shows nothing.
   */
  public static void share(Activity context, String msg, String url) {
    ShareLinkContent content = new ShareLinkContent.Builder()
            .setContentUrl(Uri.parse(url))
            .setQuote(msg)
            .setShareHashtag(new ShareHashtag.Builder().setHashtag(msg).build())
            .build();
      if (shareDialog == null) {
          shareDialog = new ShareDialog(context);
      }
    if (ShareDialog.canShow(ShareLinkContent.class)) {
      ShareDialog.show(context, content);
    }
  }



}
