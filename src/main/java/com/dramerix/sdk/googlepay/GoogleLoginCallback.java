/*
 * Reports a Google sign-in result: an ID token, or an error message.
 */
package com.dramerix.sdk.googlepay;

public interface GoogleLoginCallback {
    void onSuccess(String idToken);
    void onError(String errMsg);
}
