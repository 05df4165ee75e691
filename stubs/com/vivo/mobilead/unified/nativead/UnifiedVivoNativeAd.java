// Plain stand-in for the vendor's SDK (vivo ad SDK), written for this project; not vendor code.
package com.vivo.mobilead.unified.nativead;

import android.app.Activity;

import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAdView;

/**
 * Native ad loader stand-in: a load answers one NativeResponse whose title and description name
 * the position id; NativeResponse.reportClick reports onAdClick.
 */
public class UnifiedVivoNativeAd {
    private final AdParams params;
    private final UnifiedVivoNativeAdListener listener;

    /** The activity hosts the app's own view of the ad; the stand-in needs none of it. */
    public UnifiedVivoNativeAd(Activity activity, AdParams params, UnifiedVivoNativeAdListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        // Every load answers fixed texts built from the position id, with no network fetch as in
        // the vivo SDK.
        StandInAdView.load("native loadAd", params, error -> {
            if (error != null) {
                listener.onAdFailed(error);
                return;
            }
            String posId = params.getPositionId();
            listener.onAdReady(new NativeResponse("广告 " + posId, posId + " 的原生广告",
                    response -> StandInAdView.post(() -> listener.onAdClick(response))));
        });
    }
}
