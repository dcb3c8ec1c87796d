package com.dramerix.sdk.googlepay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dramerix.sdk.utils.LogUtil;

/**
 * Static Google sign-in helper. Only one pending callback is kept, so a new login replaces the
 * previous caller.
 */
public class GoogleLoginHelper {

    private static GoogleSignInClient googleSignInClient;
    private static GoogleLoginCallback googleLoginCallback;
    private static final int RC_GET_AUTH_CODE = 9999;
    private static String googleServerClientId;
    public static String getGoogleServerClientId() {
        return googleServerClientId;
    }

    public static void setGoogleServerClientId(String serverClientId) {
        googleServerClientId = serverClientId;
    }

    /**
     * Returns silently, without calling the callback, when context or the server client id is
     * missing.
     */
    public static void googleLogin(final Activity context, GoogleLoginCallback loginCallback) {
        if (context == null) {
            LogUtil.e("google login failed. context is null:");
            return;
        }
        LogUtil.i("google login context: " + context.getPackageName());
        if (TextUtils.isEmpty(googleServerClientId)) {
            LogUtil.e("google login failed. client ID is null");
            return;
        }
        googleLoginCallback = loginCallback;
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken(googleServerClientId)
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        googleSignInClient = GoogleSignIn.getClient(context, gso);
        Intent signInIntent = googleSignInClient.getSignInIntent();
        context.startActivityForResult(signInIntent, RC_GET_AUTH_CODE);
    }

    /**
     * Returns null for other request codes or on failure. A failure is logged and reported to the
     * callback through loginFailed.
     */
    public static GoogleSignInAccount onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_GET_AUTH_CODE) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                loginSuccess(account);
                return account;
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                // Please refer to the GoogleSignInStatusCodes class reference for more information.
                LogUtil.e("Sign-in failed" + e);
                loginFailed("Sign-in failed: " + e.getStatusCode());
            }
        }
        return null;
    }


    private static void loginSuccess(GoogleSignInAccount account) {
        if (account == null) {
            loginFailed("account is null");
            return;
        }
        if (googleLoginCallback != null) {
            LogUtil.i("google login success: " + account.getId());
            googleLoginCallback.onSuccess(account.getIdToken());
        }

    }

    private static void loginFailed(String msg) {
        if (googleLoginCallback != null) {
            LogUtil.i("google login error: " + msg);
            googleLoginCallback.onError(msg);
        }
    }

    public static void signOut() {
        if (googleSignInClient == null) {
            LogUtil.e("google Sign-out failed. signInClient is null");
            return;
        }
        googleSignInClient.signOut();
    }

    /**
     * An instance method, unlike the rest, although it only uses static state.
     */
    public void revokeAccess(OnCompleteListener<Void> completeListener) {
        if (googleSignInClient == null) {
            LogUtil.e("google revokeAccess failed. signInClient is null");
            return;
        }
        googleSignInClient.revokeAccess()
                .addOnCompleteListener(completeListener);
    }

    /**
     * After this, signOut only logs until googleLogin runs again.
     */
    public static void destroy() {
        googleSignInClient = null;
    }

}
