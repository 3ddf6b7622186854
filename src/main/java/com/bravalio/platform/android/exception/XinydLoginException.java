package com.bravalio.platform.android.exception;

/**
 * A login that could not be started or completed.
 */
public class XinydLoginException extends Exception {

    /**
     * Checked; thrown by Xinyd.login as well as passed to the listener's onException.
     */
    public XinydLoginException(String message) {
        super(message);
    }
}
