// Plain stand-in for the vendor's SDK (vivo ad SDK), written for this project; not vendor code.
package com.vivo.mobilead.unified.nativead;

import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.unified.base.VivoAdError;

/** Native (self-rendered) ad events. */
public interface UnifiedVivoNativeAdListener {

    void onAdReady(NativeResponse response);

    void onAdFailed(VivoAdError error);

    void onAdClick(NativeResponse response);
}
