/*
 * Sends registration and purchase events to Firebase Analytics through one lazily created instance
 * held in a volatile static field. onDestroy clears that field, and the next event fetches the
 * instance again.
 */
package com.dramerix.sdk.firebase;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dramerix.sdk.utils.AppUtils;
import com.dramerix.sdk.utils.LogUtil;

public class FirebaseHelper {


  private static volatile FirebaseAnalytics firebaseAnalytics;

  public static void registerSuccess(String uid) {
    Bundle params = new Bundle();
    params.putString("uid", uid);
    eventCount("sign_up", null);
  }

  /**
   * payAmount has to parse as a double. A null or non-numeric amount throws, the stack trace is
   * printed and no event is sent.
   */
  public static void paySuccess(String payAmount, String currency, String orderId) {
    try {
      Bundle params = new Bundle();
      params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
      params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderId);
      params.putDouble(FirebaseAnalytics.Param.VALUE, Double.valueOf(payAmount));
      eventCount("ecommerce_purchase", params);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Empty event names are skipped.
   */
  public static void eventCount(String eventName, Bundle params) {
    if (!TextUtils.isEmpty(eventName)) {
      LogUtil.i("firebase count : " + eventName);
      if (firebaseAnalytics == null) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(AppUtils.getContext());
      }
      firebaseAnalytics.logEvent(eventName, params);
    }
  }

  public static void onDestroy() {
    firebaseAnalytics = null;
  }
}
