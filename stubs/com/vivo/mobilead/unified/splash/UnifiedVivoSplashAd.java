// Plain stand-in for the vendor's SDK (vivo ad SDK), written for this project; not vendor code.
package com.vivo.mobilead.unified.splash;

import android.app.Activity;
import android.view.View;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAdView;

/**
 * Splash stand-in: a load hands a placeholder with a 跳过 control to onAdReady (the caller
 * attaches it); onAdShow when it is first attached; it ends by onAdTimeOver 5 s after the show,
 * or by onAdSkip when 跳过 is tapped first (only one of the two); 广告 reports a click.
 */
public class UnifiedVivoSplashAd {
    /** How long the splash shows before it times over. */
    private static final long SHOW_TIME_MS = 5000L;

    private final Activity activity;
    private final UnifiedVivoSplashAdListener listener;
    private final AdParams params;
    /** Timed over, skipped or destroyed: no more callbacks. */
    private boolean ended;
    private final Runnable timeOver = this::timeOver;

    public UnifiedVivoSplashAd(Activity activity, UnifiedVivoSplashAdListener listener, AdParams params) {
        this.activity = activity;
        this.listener = listener;
        this.params = params;
    }

    public void loadAd() {
        StandInAdView.load("splash loadAd", params, error -> {
            if (ended) {
                return;
            }
            if (error != null) {
                listener.onAdFailed(error);
            } else {
                listener.onAdReady(buildView());
            }
        });
    }

    private void timeOver() {
        ended = true;
        listener.onAdTimeOver();
    }

    private View buildView() {
        View view = StandInAdView.build(activity, StandInAdView.COLOR_SPLASH, 0, 0,
                () -> StandInAdView.post(() -> {
                    if (!ended) {
                        listener.onAdClick();
                    }
                }),
                null,
                () -> {
                    if (!ended) {
                        destroy();
                        StandInAdView.post(listener::onAdSkip);
                    }
                });
        StandInAdView.onFirstAttach(view, () -> {
            if (!ended) {
                listener.onAdShow();
                StandInAdView.postDelayed(timeOver, SHOW_TIME_MS);
            }
        });
        return view;
    }

    /** Cancels the pending time-over and stops all further callbacks. */
    public void destroy() {
        ended = true;
        StandInAdView.cancel(timeOver);
    }
}
