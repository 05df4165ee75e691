// Plain stand-in for the vendor's SDK (vivo ad SDK), written for this project; not vendor code.
package com.vivo.mobilead.unified.banner;

import android.app.Activity;
import android.view.View;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAdView;

/**
 * Banner stand-in: loadAd hands a placeholder view to onAdReady (the caller attaches it);
 * onAdShow when it is first attached, 广告 reports a click, 关闭 reports a close.
 */
public class UnifiedVivoBannerAd {
    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoBannerAdListener listener;
    private boolean destroyed;
    private boolean closed;

    public UnifiedVivoBannerAd(Activity activity, AdParams params, UnifiedVivoBannerAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        // This stub answers from the position id alone, without the network fetch the vivo SDK
        // makes.
        StandInAdView.load("banner loadAd", params, error -> {
            if (destroyed) {
                return;
            }
            if (error != null) {
                listener.onAdFailed(error);
            } else {
                listener.onAdReady(buildView());
            }
        });
    }

    private View buildView() {
        View view = StandInAdView.build(activity, StandInAdView.COLOR_BANNER, 320, 56,
                () -> report(listener::onAdClick),
                () -> {
                    if (!closed) {
                        closed = true;
                        report(listener::onAdClose);
                    }
                },
                null);
        StandInAdView.onFirstAttach(view, () -> {
            if (!destroyed) {
                listener.onAdShow();
            }
        });
        return view;
    }

    /** Posts a listener call unless the ad was destroyed. */
    private void report(Runnable call) {
        StandInAdView.post(() -> {
            if (!destroyed) {
                call.run();
            }
        });
    }

    /** Stops all further callbacks; the caller removes the view it attached. */
    public void destroy() {
        destroyed = true;
    }
}
