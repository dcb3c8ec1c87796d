/*
 * Reports a Facebook login result: the token and nickname, or error text.
 */
package com.dramerix.sdk.facebook;

public interface FacebookLoginCallback {
    void onSuccess(String token, String nickName);
    void onError(String errMsg);
}
