// Plain stand-in for the vendor's SDK (vivo ad SDK), written for this project; not vendor code.
package com.vivo.mobilead.manager;

import com.vivo.mobilead.unified.base.VivoAdError;

/** Init result of the ad SDK (the spelling of suceess is the SDK's). */
public interface VInitCallback {

    void suceess();

    void failed(VivoAdError error);
}
