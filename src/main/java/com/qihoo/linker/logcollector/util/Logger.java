package com.qihoo.linker.logcollector.util;

import android.util.Log;

/**
 * Log wrapper that only writes output while debug logging is enabled.
 */
public class Logger {

    public static boolean debugEnabled = false;

    public static int d(String tag, String msg) {
        // A null message is logged as an empty string.
        msg = msg == null ? "" : msg;
        if (debugEnabled) {
            return Log.d(tag, msg);
        }
        // -1 means nothing was written because debug logging is off.
        return -1;
    }

    public static int e(String tag, String msg) {
        msg = msg == null ? "" : msg;
        if (debugEnabled) {
            return Log.e(tag, msg);
        }
        return -1;
    }
}
