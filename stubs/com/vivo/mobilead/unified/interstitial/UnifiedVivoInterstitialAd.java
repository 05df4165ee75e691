// Plain stand-in for the vendor's SDK (vivo ad SDK), written for this project; not vendor code.
package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;
import android.view.View;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAdView;
import com.vivo.mobilead.unified.base.callback.MediaListener;

/**
 * Interstitial stand-in (picture or video): a load reports ready; a show puts a full-screen
 * placeholder over the activity and reports show (a video also start, and completion after
 * 5 s of play unless closed first); 广告 reports a click, 关闭 removes it and reports a close.
 * One load serves one show.
 */
public class UnifiedVivoInterstitialAd {
    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoInterstitialAdListener listener;
    private MediaListener mediaListener;
    private boolean ready;

    public UnifiedVivoInterstitialAd(Activity activity, AdParams params, UnifiedVivoInterstitialAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void loadAd() {
        load("interstitial load");
    }

    public void loadVideoAd() {
        load("interstitial video load");
    }

    private void load(String what) {
        StandInAdView.load(what, params, error -> {
            if (error != null) {
                listener.onAdFailed(error);
            } else {
                ready = true;
                listener.onAdReady();
            }
        });
    }

    /** Shows the picture ad on the activity given to the constructor. */
    public void showAd() {
        show(activity, false);
    }

    public void showVideoAd(Activity activity) {
        show(activity, true);
    }

    private void show(Activity host, boolean video) {
        if (!ready) {
            StandInAdView.failNotReady(listener::onAdFailed);
            return;
        }
        ready = false;
        View view = StandInAdView.cover(host, StandInAdView.COLOR_INTERSTITIAL, listener::onAdClick, listener::onAdClose);
        StandInAdView.post(() -> {
            listener.onAdShow();
            if (video) {
                mediaListener.onVideoStart();
            }
        });
        if (video) {
            // Completion comes after a fixed 5 s, not at the end of a real video as in the vivo
            // SDK.
            StandInAdView.postDelayed(() -> {
                if (view.getParent() != null) {
                    mediaListener.onVideoCompletion();
                }
            }, StandInAdView.VIDEO_PLAY_MS);
        }
    }
}
