package com.bravalio.platform.android.exception;

/**
 * A statement that could not be prepared or run; the SQLite error, if any, is its cause.
 */
public class XinydDBException extends Exception {

    public XinydDBException(String message) {
        super(message);
    }

    /**
     * initCause works only once; a second call throws IllegalStateException.
     */
    public void setException(Exception e) {
        initCause(e);
    }
}
