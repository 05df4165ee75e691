// Plain stand-in for the vendor's SDK (vivo ad SDK), written for this project; not vendor code.
package com.vivo.mobilead.unified.reward;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAdView;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;

/**
 * Reward video stand-in: a load reports ready; a show puts a full-screen placeholder over the
 * activity and reports show, video start, video completion and the reward, in that order;
 * 广告 reports a click, 关闭 removes it and reports a close. One load serves one show.
 */
public class UnifiedVivoRewardVideoAd {
    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoRewardVideoAdListener listener;
    private MediaListener mediaListener;
    private boolean ready;
    private View shownView;

    public UnifiedVivoRewardVideoAd(Activity activity, AdParams params, UnifiedVivoRewardVideoAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void loadAd() {
        StandInAdView.log("reward video loadAd " + params);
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

    public void showAd(Activity activity) {
        Activity host = activity != null ? activity : this.activity;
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
        final View view = StandInAdView.build(host, StandInAdView.COLOR_REWARD, 0, 0,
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
                if (mediaListener != null) {
                    mediaListener.onVideoStart();
                }
            }
        });
        StandInAdView.post(new Runnable() {
            @Override
            public void run() {
                // the placeholder "video" has ended unless it was closed already
                if (shownView != view) {
                    return;
                }
                if (mediaListener != null) {
                    mediaListener.onVideoCompletion();
                }
                listener.onRewardVerify();
            }
        });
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
