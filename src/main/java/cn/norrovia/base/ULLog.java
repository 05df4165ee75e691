/*
 * Thin wrappers over android.util.Log. The forms without a tag use "ULLog", and String.valueOf
 * turns a null message into "null". getLog reads s_sdk_debug from the config, with "0" when it is
 * missing; none of the logging methods check it.
 */
package cn.norrovia.base;

import android.util.Log;

import cn.norrovia.utils.ULTool;

/**
 * Logging through android.util.Log.
 */
public class ULLog {

    private static final String TAG = "ULLog";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Debug mode: config s_sdk_debug is "1".
     */
    public static boolean getLog() {
        return "1".equals(ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_debug", "0"));
    }
}
