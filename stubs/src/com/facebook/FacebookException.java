// STAND-IN for the Facebook SDK (not the real one): only what the SDK's fb package calls.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
