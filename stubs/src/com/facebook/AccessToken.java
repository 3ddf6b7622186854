// STAND-IN for the Facebook SDK (not the real one): only what the SDK's fb package calls.
package com.facebook;

/** A signed-in user's token; the current one is kept until logout. */
public class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        // Kept in memory only, unlike the real SDK, which also caches the token.
        current = token;
    }
}
