// Plain stand-in for the vendor's SDK (vivo ad SDK), written for this project; not vendor code.
package com.vivo.mobilead.unified.banner;

import android.view.View;

import com.vivo.mobilead.unified.base.VivoAdError;

/** Banner ad events. */
public interface UnifiedVivoBannerAdListener {

    void onAdFailed(VivoAdError error);

    void onAdClick();

    void onAdShow();

    void onAdReady(View view);

    void onAdClose();
}
