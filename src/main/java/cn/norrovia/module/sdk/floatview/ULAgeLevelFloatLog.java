/*
 * Wraps android.util.Log and drops every message unless setDebug(true) has been called. The flag
 * is static, so it applies process-wide; it starts false, and the menu's init sets it from the
 * config.
 */
package cn.norrovia.module.sdk.floatview;

import android.util.Log;

public class ULAgeLevelFloatLog {

    private static boolean debug;

    public static void setDebug(boolean debug) {
        ULAgeLevelFloatLog.debug = debug;
    }

    public static void d(String tag, String msg) {
        if (!debug) return;
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (!debug) return;
        Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (!debug) return;
        Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (!debug) return;
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (!debug) return;
        Log.e(tag, msg);
    }
}
