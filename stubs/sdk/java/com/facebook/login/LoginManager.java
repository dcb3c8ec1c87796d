// Stand-in for the Facebook SDK's LoginManager: starts the login screen and reads its result.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

/** Login through a screen started for result; the result comes back via a CallbackManager. */
public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    /**
     * A fixed lifetime of 60 days, while the real SDK takes the expiry that the login returns.
     */
    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        // Starts whatever activity handles ACTION_LOGIN, while the real SDK opens its own login
        // screen.
        activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    /** OK with a token makes it current and succeeds; CANCELED cancels; anything else fails. */
    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) manager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                (resultCode, data) -> {
                    String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
                    if (resultCode == Activity.RESULT_OK && token != null) {
                        AccessToken accessToken = new AccessToken(token,
                                data.getStringExtra(EXTRA_USER_ID),
                                System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
                        AccessToken.setCurrentAccessToken(accessToken);
                        callback.onSuccess(new LoginResult(accessToken));
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        callback.onCancel();
                    } else {
                        callback.onError(new FacebookException(
                                "Login failed: resultCode " + resultCode + ", token " + token));
                    }
                });
    }

    public void logOut() {
        // Only the token is cleared, while the real SDK also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
