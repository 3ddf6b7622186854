// STAND-IN for the Facebook SDK (not the real one): only what the SDK's fb package calls.
package com.facebook.login;

import com.facebook.AccessToken;

/** A finished sign-in: the token and the user's name. */
public class LoginResult {

    private final AccessToken accessToken;
    private final String name;

    public LoginResult(AccessToken accessToken, String name) {
        this.accessToken = accessToken;
        this.name = name;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    /**
     * The real LoginResult has no name getter.
     */
    public String getName() {
        return name;
    }
}
