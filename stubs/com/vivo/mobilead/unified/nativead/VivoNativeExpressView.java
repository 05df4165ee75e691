// Plain stand-in for the vendor's SDK (vivo ad SDK), written for this project; not vendor code.
package com.vivo.mobilead.unified.nativead;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.StandInAdView;
import com.vivo.mobilead.unified.base.callback.MediaListener;

/**
 * The view of a native express ad: holds a placeholder; reports show when first attached,
 * 广告 reports a click and 关闭 a close (the caller removes it).
 */
public class VivoNativeExpressView extends FrameLayout {
    private boolean destroyed;
    private boolean closed;

    VivoNativeExpressView(Context context, int widthDp, UnifiedVivoNativeExpressAdListener listener) {
        super(context);
        addView(StandInAdView.build(context, StandInAdView.COLOR_EXPRESS, widthDp, 200,
                () -> report(() -> listener.onAdClick(this)),
                () -> {
                    if (!closed) {
                        closed = true;
                        report(() -> listener.onAdClose(this));
                    }
                },
                null), new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        StandInAdView.onFirstAttach(this, () -> {
            if (!destroyed) {
                listener.onAdShow(this);
            }
        });
    }

    /** The placeholder has no video, so the listener gets no events. */
    public void setMediaListener(MediaListener mediaListener) {
    }

    /** Removes the placeholder and stops all further callbacks. */
    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    private void report(Runnable call) {
        StandInAdView.post(() -> {
            if (!destroyed) {
                call.run();
            }
        });
    }
}
