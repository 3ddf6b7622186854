package com.bravalio.platform.android.utility;

import android.util.Log;

/**
 * SDK logging. Debug mode 0 logs, 1 is silent, 3 is silent and makes XinydDBHelper create no
 * tables.
 */
public class XinydDebug {

    /**
     * Silent until init sets it: debug true gives 0, false gives 1.
     */
    private static int debugMode = 1;

    public static int getDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(int mode) {
        debugMode = mode;
    }

    /** level is an android.util.Log priority (2 verbose .. 7 assert); others are clamped. */
    public static void log(String tag, String msg, int level) {
        if (debugMode == 0) {
            // Clamped: level 1 logs as verbose (2), level 9 as assert (7); a null msg logs "null".
            Log.println(Math.max(Log.VERBOSE, Math.min(level, Log.ASSERT)), tag, String.valueOf(msg));
        }
    }
}
