// STAND-IN for the Facebook SDK (not the real one): only what the SDK's fb package calls.
package com.facebook;

/** The outcome of a sign-in or a dialog. */
public interface FacebookCallback<R> {

    /**
     * No onCancel here, unlike the real interface.
     */
    void onSuccess(R result);

    void onError(FacebookException error);
}
