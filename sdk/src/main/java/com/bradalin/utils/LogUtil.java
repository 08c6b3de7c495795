/*
 * Stays silent until setDebug(true); the flag is static, so it applies to every caller at once.
 */
package com.bradalin.utils;

import android.util.Log;

public class LogUtil {
    private static boolean debug = false;

    public static void setDebug(boolean debug) {
        LogUtil.debug = debug;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }
}
