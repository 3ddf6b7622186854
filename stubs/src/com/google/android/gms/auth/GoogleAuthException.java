// STAND-IN for Google Play services' auth (not served by Maven Central): only what the SDK calls.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String msg) {
        super(msg);
    }
}
