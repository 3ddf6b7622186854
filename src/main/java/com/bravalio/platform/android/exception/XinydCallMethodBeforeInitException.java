package com.bravalio.platform.android.exception;

/**
 * Thrown by every SDK call that needs Xinyd.init when init has not run yet.
 */
public class XinydCallMethodBeforeInitException extends Exception {

    /**
     * Checked, so every forwarded call must catch or declare it.
     */
    public XinydCallMethodBeforeInitException(String message) {
        super(message);
    }
}
