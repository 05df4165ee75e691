// Plain stand-in for the vendor's SDK (kwad ad SDK version call), written for this project; not vendor code.
package com.kwad.sdk.api;

/** Only the version lookup is stood in for. */
public class KsAdSDK {

    private KsAdSDK() {
    }

    /**
     * Fixed text in this stub, unlike the real SDK, which gives its version.
     */
    public static String getSDKVersion() {
        return "stand-in (no kwad ad SDK bundled)";
    }
}
