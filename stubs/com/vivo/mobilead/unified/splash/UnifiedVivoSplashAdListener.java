// Plain stand-in for the vendor's SDK (vivo ad SDK), written for this project; not vendor code.
package com.vivo.mobilead.unified.splash;

import android.view.View;

import com.vivo.mobilead.unified.base.VivoAdError;

/** Splash ad events. */
public interface UnifiedVivoSplashAdListener {

    void onAdReady(View view);

    void onAdShow();

    void onAdFailed(VivoAdError error);

    void onAdSkip();

    void onAdTimeOver();

    void onAdClick();
}
