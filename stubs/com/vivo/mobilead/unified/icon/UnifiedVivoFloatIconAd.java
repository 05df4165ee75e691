// Plain stand-in for the vendor's SDK (vivo ad SDK), written for this project; not vendor code.
package com.vivo.mobilead.unified.icon;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAdView;

/**
 * Float icon stand-in: a load reports ready; showAd adds a small placeholder at x, y (pixels
 * from the top left, kept on screen; x -1: right edge, y -1: middle) and reports show;
 * 广告 reports a click, 关闭 removes it and reports a close; destroy removes it quietly.
 */
public class UnifiedVivoFloatIconAd {
    private static final int SIZE_DP = 72;

    private final AdParams params;
    private final UnifiedVivoFloatIconAdListener listener;
    private boolean destroyed;
    private View iconView;

    /** The show gets its own activity; the stand-in needs none here. */
    public UnifiedVivoFloatIconAd(Activity activity, AdParams params, UnifiedVivoFloatIconAdListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        StandInAdView.load("float icon loadAd", params, error -> {
            if (destroyed) {
                return;
            }
            if (error != null) {
                listener.onAdFailed(error);
            } else {
                listener.onAdReady();
            }
        });
    }

    public void showAd(Activity activity, int x, int y) {
        removeIcon();
        iconView = StandInAdView.build(activity, StandInAdView.COLOR_ICON, SIZE_DP, SIZE_DP,
                () -> report(listener::onAdClick),
                () -> {
                    removeIcon();
                    report(listener::onAdClose);
                },
                null);
        int size = StandInAdView.dp(activity, SIZE_DP);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = (x < 0 ? Gravity.END : Gravity.START) | (y < 0 ? Gravity.CENTER_VERTICAL : Gravity.TOP);
        // kept inside the screen
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Unlike the vivo SDK, this stub loads nothing over the network and reports ready for any
        // non-empty position id.
        if (x >= 0) {
            lp.leftMargin = Math.max(0, Math.min(x, dm.widthPixels - size));
        }
        if (y >= 0) {
            lp.topMargin = Math.max(0, Math.min(y, dm.heightPixels - size));
        }
        activity.addContentView(iconView, lp);
        report(listener::onAdShow);
    }

    private void report(Runnable call) {
        StandInAdView.post(() -> {
            if (!destroyed) {
                call.run();
            }
        });
    }

    private void removeIcon() {
        StandInAdView.detach(iconView);
        iconView = null;
    }

    /** Removes the icon and stops all further callbacks. */
    public void destroy() {
        destroyed = true;
        removeIcon();
    }
}
