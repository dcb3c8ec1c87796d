// Stand-in for the Facebook SDK's AccessToken: the token a login returned, kept for the process.
package com.facebook;

/** A login token with its expiry; one is current at a time. */
public class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;
    private final long expiresAtMillis;

    public AccessToken(String token, String userId, long expiresAtMillis) {
        this.token = token;
        this.userId = userId;
        this.expiresAtMillis = expiresAtMillis;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Null clears the current token. */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }
}
