// Plain stand-in for the vendor's SDK (vivo ad SDK), written for this project; not vendor code.
package com.vivo.mobilead.unified.banner;

import android.app.Activity;
import android.view.View;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAdView;
import com.vivo.mobilead.unified.base.VivoAdError;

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
        StandInAdView.log("banner loadAd " + params);
        final VivoAdError error = StandInAdView.checkPositionId(params);
        StandInAdView.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onAdFailed(error);
                    return;
                }
                listener.onAdReady(buildView());
            }
        });
    }

    private View buildView() {
        View view = StandInAdView.build(activity, StandInAdView.COLOR_BANNER, 320, 56,
                new Runnable() {
                    @Override
                    public void run() {
                        report(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAdClick();
                            }
                        });
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        if (closed) {
                            return;
                        }
                        closed = true;
                        report(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAdClose();
                            }
                        });
                    }
                },
                null);
        StandInAdView.onFirstAttach(view, new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    listener.onAdShow();
                }
            }
        });
        return view;
    }

    /** Posts a listener call unless the ad was destroyed. */
    private void report(final Runnable call) {
        StandInAdView.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    call.run();
                }
            }
        });
    }

    /** Stops all further callbacks; the caller removes the view it attached. */
    public void destroy() {
        destroyed = true;
    }
}
