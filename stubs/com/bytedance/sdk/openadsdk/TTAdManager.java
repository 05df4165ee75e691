// Plain stand-in for the vendor's SDK (bytedance ad SDK version call), written for this project; not vendor code.
package com.bytedance.sdk.openadsdk;

/** Ad manager of the stand-in: answers its version only. */
public class TTAdManager {

    TTAdManager() {
    }

    /**
     * Fixed text in this stub, unlike the real SDK, which gives its version.
     */
    public String getSDKVersion() {
        return "stand-in (no bytedance ad SDK bundled)";
    }
}
