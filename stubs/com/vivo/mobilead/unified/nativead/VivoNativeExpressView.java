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
    private final UnifiedVivoNativeExpressAdListener listener;
    private MediaListener mediaListener;
    private boolean destroyed;
    private boolean closed;

    VivoNativeExpressView(Context context, int widthDp, UnifiedVivoNativeExpressAdListener listener) {
        super(context);
        this.listener = listener;
        addView(StandInAdView.build(context, StandInAdView.COLOR_EXPRESS, widthDp > 0 ? widthDp : 300, 200,
                new Runnable() {
                    @Override
                    public void run() {
                        report(new Runnable() {
                            @Override
                            public void run() {
                                VivoNativeExpressView.this.listener.onAdClick(VivoNativeExpressView.this);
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
                                VivoNativeExpressView.this.listener.onAdClose(VivoNativeExpressView.this);
                            }
                        });
                    }
                },
                null), new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        StandInAdView.onFirstAttach(this, new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    VivoNativeExpressView.this.listener.onAdShow(VivoNativeExpressView.this);
                }
            }
        });
    }

    /** Kept for video events; the placeholder has no video, so it gets none. */
    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    /** Removes the placeholder and stops all further callbacks. */
    public void destroy() {
        destroyed = true;
        mediaListener = null;
        removeAllViews();
    }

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
}
