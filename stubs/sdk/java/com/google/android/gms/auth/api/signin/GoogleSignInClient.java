// Stand-in for Google Play services' GoogleSignInClient: builds the sign-in screen's Intent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** Intent for the sign-in screen, carrying the requested server client id. */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_SERVER_CLIENT_ID, options.serverClientId);
    }

    /** No account is kept here, so this completes at once. */
    public Task<Void> signOut() {
        return Task.forResult(null);
    }

    /** No account is kept here, so this completes at once. */
    public Task<Void> revokeAccess() {
        return Task.forResult(null);
    }
}
