// Plain stand-in for the vendor's SDK (qq ad SDK version call), written for this project; not vendor code.
package com.qq.e.comm.managers.status;

/** Only the version lookup is stood in for. */
public class SDKStatus {

    private SDKStatus() {
    }

    /**
     * Fixed text in this stub, unlike the real SDK, which gives its version.
     */
    public static String getIntegrationSDKVersion() {
        return "stand-in (no qq ad SDK bundled)";
    }
}
