// Plain stand-in for the vendor's SDK (vivo ad SDK), written for this project; not vendor code.
package com.vivo.mobilead.util;

/** Log switch of the ad SDK stand-in. */
public class VOpenLog {
    private static volatile boolean enableLog;

    private VOpenLog() {
    }

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static boolean isEnableLog() {
        return enableLog;
    }
}
