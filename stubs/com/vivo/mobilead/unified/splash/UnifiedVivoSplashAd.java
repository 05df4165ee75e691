// Plain stand-in for the vendor's SDK (vivo ad SDK), written for this project; not vendor code.
package com.vivo.mobilead.unified.splash;

import android.app.Activity;
import android.view.View;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAdView;
import com.vivo.mobilead.unified.base.VivoAdError;

/**
 * Splash stand-in: a load hands a placeholder with a 跳过 control to onAdReady (the caller
 * attaches it); onAdShow when it is first attached; it ends by onAdTimeOver 5 s after the show,
 * or by onAdSkip when 跳过 is tapped first (only one of the two); 广告 reports a click.
 */
public class UnifiedVivoSplashAd {
    /** How long the splash shows before it times over. */
    public static final long SHOW_TIME_MS = 5000L;

    private final Activity activity;
    private final UnifiedVivoSplashAdListener listener;
    private final AdParams params;
    private boolean ended;
    private boolean destroyed;

    private final Runnable timeOver = new Runnable() {
        @Override
        public void run() {
            if (ended || destroyed) {
                return;
            }
            ended = true;
            listener.onAdTimeOver();
        }
    };

    public UnifiedVivoSplashAd(Activity activity, UnifiedVivoSplashAdListener listener, AdParams params) {
        this.activity = activity;
        this.listener = listener;
        this.params = params;
    }

    public void loadAd() {
        StandInAdView.log("splash loadAd " + params);
        final VivoAdError error = StandInAdView.checkPositionId(params);
        StandInAdView.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (error != null) {
                    listener.onAdFailed(error);
                } else {
                    listener.onAdReady(buildView());
                }
            }
        });
    }

    private View buildView() {
        View view = StandInAdView.build(activity, StandInAdView.COLOR_SPLASH, 0, 0,
                new Runnable() {
                    @Override
                    public void run() {
                        StandInAdView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!ended && !destroyed) {
                                    listener.onAdClick();
                                }
                            }
                        });
                    }
                },
                null,
                new Runnable() {
                    @Override
                    public void run() {
                        if (ended || destroyed) {
                            return;
                        }
                        ended = true;
                        StandInAdView.cancel(timeOver);
                        StandInAdView.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAdSkip();
                            }
                        });
                    }
                });
        StandInAdView.onFirstAttach(view, new Runnable() {
            @Override
            public void run() {
                if (ended || destroyed) {
                    return;
                }
                listener.onAdShow();
                StandInAdView.postDelayed(timeOver, SHOW_TIME_MS);
            }
        });
        return view;
    }

    /** Cancels the pending time-over and stops all further callbacks. */
    public void destroy() {
        destroyed = true;
        StandInAdView.cancel(timeOver);
    }
}
