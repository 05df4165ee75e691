// Plain stand-in for the vendor's SDK (vivo ad SDK), written for this project; not vendor code.
package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAdView;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;

/**
 * Interstitial stand-in (picture or video): a load reports ready; a show puts a full-screen
 * placeholder over the activity and reports show (a video also start and completion);
 * 广告 reports a click, 关闭 removes it and reports a close. One load serves one show.
 */
public class UnifiedVivoInterstitialAd {
    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoInterstitialAdListener listener;
    private MediaListener mediaListener;
    private boolean ready;
    private View shownView;

    public UnifiedVivoInterstitialAd(Activity activity, AdParams params, UnifiedVivoInterstitialAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void loadAd() {
        load("interstitial");
    }

    public void loadVideoAd() {
        load("interstitial video");
    }

    private void load(String kind) {
        StandInAdView.log(kind + " load " + params);
        final VivoAdError error = StandInAdView.checkPositionId(params);
        StandInAdView.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onAdFailed(error);
                } else {
                    ready = true;
                    listener.onAdReady();
                }
            }
        });
    }

    /** Shows the picture ad on the activity given to the constructor. */
    public void showAd() {
        show(activity, false);
    }

    public void showVideoAd(Activity activity) {
        show(activity != null ? activity : this.activity, true);
    }

    private void show(Activity host, final boolean video) {
        if (!ready || host == null) {
            StandInAdView.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailed(new VivoAdError(StandInAdView.ERROR_NOT_READY, "ad is not ready"));
                }
            });
            return;
        }
        ready = false;
        final View view = StandInAdView.build(host, StandInAdView.COLOR_INTERSTITIAL, 0, 0,
                new Runnable() {
                    @Override
                    public void run() {
                        StandInAdView.post(new Runnable() {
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
                        close();
                    }
                },
                null);
        shownView = view;
        host.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        StandInAdView.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
                if (video && mediaListener != null) {
                    mediaListener.onVideoStart();
                }
            }
        });
        if (video) {
            StandInAdView.post(new Runnable() {
                @Override
                public void run() {
                    if (mediaListener != null && shownView == view) {
                        mediaListener.onVideoCompletion();
                    }
                }
            });
        }
    }

    private void close() {
        if (shownView == null) {
            return;
        }
        StandInAdView.detach(shownView);
        shownView = null;
        StandInAdView.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdClose();
            }
        });
    }
}
