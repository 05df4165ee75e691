// Plain stand-in for the vendor's SDK (vivo ad SDK), written for this project; not vendor code.
package com.vivo.mobilead.unified.reward;

import android.app.Activity;
import android.view.View;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAdView;
import com.vivo.mobilead.unified.base.callback.MediaListener;

/**
 * Reward video stand-in: a load reports ready; a show puts a full-screen placeholder over the
 * activity and reports show and video start; after 5 s of play, video completion and the
 * reward; 广告 reports a click, 关闭 removes it and reports a close (before the 5 s: the close
 * only). One load serves one show.
 */
public class UnifiedVivoRewardVideoAd {
    private final AdParams params;
    private final UnifiedVivoRewardVideoAdListener listener;
    private MediaListener mediaListener;
    private boolean ready;

    /** The show gets its own activity; the stand-in needs none here. */
    public UnifiedVivoRewardVideoAd(Activity activity, AdParams params, UnifiedVivoRewardVideoAdListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void loadAd() {
        StandInAdView.load("reward video loadAd", params, error -> {
            if (error != null) {
                listener.onAdFailed(error);
            } else {
                ready = true;
                listener.onAdReady();
            }
        });
    }

    public void showAd(Activity activity) {
        if (!ready) {
            StandInAdView.failNotReady(listener::onAdFailed);
            return;
        }
        ready = false;
        View view = StandInAdView.cover(activity, StandInAdView.COLOR_REWARD, listener::onAdClick, listener::onAdClose);
        StandInAdView.post(() -> {
            listener.onAdShow();
            mediaListener.onVideoStart();
        });
        // the placeholder "video" ends after its play time, unless it was closed already
        StandInAdView.postDelayed(() -> {
            if (view.getParent() != null) {
                mediaListener.onVideoCompletion();
                listener.onRewardVerify();
            }
        }, StandInAdView.VIDEO_PLAY_MS);
    }
}
