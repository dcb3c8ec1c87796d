// Stand-in for Google Play services' GoogleSignIn: makes clients and reads the sign-in screen's result.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_ID_TOKEN = "id_token";
    /** Status code of a cancelled sign-in. */
    public static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** Succeeds when data carries "id" and "id_token" extras, else fails with status 12501. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (id == null || idToken == null) {
            return Task.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        return Task.forResult(new GoogleSignInAccount(id, idToken));
    }
}
