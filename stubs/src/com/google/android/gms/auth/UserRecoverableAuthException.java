// STAND-IN for Google Play services' auth (not served by Maven Central): only what the SDK calls.
package com.google.android.gms.auth;

import android.content.Intent;

/** The user must act (here: give consent) through the intent before a token is issued. */
public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String msg, Intent intent) {
        super(msg);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
