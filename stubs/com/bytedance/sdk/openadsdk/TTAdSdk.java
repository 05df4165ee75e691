// Plain stand-in for the vendor's SDK (bytedance ad SDK version call), written for this project; not vendor code.
package com.bytedance.sdk.openadsdk;

/** Only the version lookup is stood in for. */
public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
