package com.bravalio.platform.android;

/**
 * The result handed to the game: code is the platform method id (XinydMid) shifted left 16 bits,
 * or-ed with the platform's error code (0 on success, 0x1000 for a network or parse failure).
 */
public class XinydResponse {

    private final int code;
    private final String msg;
    private final Object extra;

    public XinydResponse(int code, String msg, Object extra) {
        this.code = code;
        this.msg = msg;
        this.extra = extra;
    }

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        // For example, 0x21000 gives 0x1000.
        return code & 0xFFFF;
    }

    public String getMsg() {
        return msg;
    }

    public Object getExtra() {
        return extra;
    }

    public String getErrorCodeHex() {
        // Shows the whole code, method id included. For example, a login success gives "0x20000",
        // and code 0 gives "0x0".
        return "0x" + Integer.toHexString(code);
    }
}
