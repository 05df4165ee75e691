// Plain stand-in for the vendor's SDK (vivo ad SDK), written for this project; not vendor code.
package com.vivo.mobilead.unified.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.mobilead.util.VOpenLog;

import java.util.function.Consumer;

/**
 * Shared parts of the ad stand-ins: the load answer, the placeholder view (a solid colour block
 * with the text 广告, a 关闭 close control and, for a splash, a 跳过 skip control), the
 * full-screen show and the main-looper posting. Not part of the vendor's API.
 */
public final class StandInAdView {
    public static final int COLOR_BANNER = 0xFF3949AB;
    public static final int COLOR_INTERSTITIAL = 0xFF00796B;
    public static final int COLOR_REWARD = 0xFF6A1B9A;
    public static final int COLOR_ICON = 0xFFE65100;
    public static final int COLOR_EXPRESS = 0xFF2E7D32;
    public static final int COLOR_SPLASH = 0xFF1565C0;
    /** Background of the 关闭 / 跳过 controls (differs from every block colour). */
    private static final int COLOR_CONTROL = 0xFF212121;
    /** How long a placeholder video plays before it completes. */
    public static final long VIDEO_PLAY_MS = 5000L;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private StandInAdView() {
    }

    public static void post(Runnable r) {
        mainHandler.post(r);
    }

    public static void postDelayed(Runnable r, long delayMs) {
        mainHandler.postDelayed(r, delayMs);
    }

    public static void cancel(Runnable r) {
        mainHandler.removeCallbacks(r);
    }

    /** Logs "what params" when VOpenLog is on, then posts answer: an error for an empty position id, else null. */
    public static void load(String what, AdParams params, Consumer<VivoAdError> answer) {
        if (VOpenLog.isEnableLog()) {
            Log.i("VivoAdStandIn", what + " " + params);
        }
        VivoAdError error = TextUtils.isEmpty(params.getPositionId()) ? new VivoAdError(40002, "position id is empty") : null;
        post(() -> answer.accept(error));
    }

    /** Posts the error of a show without a loaded ad. */
    public static void failNotReady(Consumer<VivoAdError> onFailed) {
        post(() -> onFailed.accept(new VivoAdError(40003, "ad is not ready")));
    }

    /**
     * Covers host with a full-screen placeholder: 广告 posts onClick, 关闭 removes it and posts
     * onClose. The returned placeholder has no parent once closed.
     */
    public static View cover(Activity host, int color, Runnable onClick, Runnable onClose) {
        FrameLayout[] view = new FrameLayout[1];
        view[0] = build(host, color, 0, 0, () -> post(onClick), () -> {
            if (view[0].getParent() != null) {
                detach(view[0]);
                post(onClose);
            }
        }, null);
        host.addContentView(view[0], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view[0];
    }

    /**
     * Builds a placeholder: a block of the given colour with a centred 广告 text filling it
     * (tap: onClick), and in the top right corner a 关闭 control (onClose) or a 跳过 control
     * (onSkip); a null action leaves that control out.
     */
    public static FrameLayout build(Context context, int color, int minWidthDp, int minHeightDp,
                                    Runnable onClick, Runnable onClose, Runnable onSkip) {
        FrameLayout block = new FrameLayout(context);
        block.setBackgroundColor(color);
        block.setMinimumWidth(dp(context, minWidthDp));
        block.setMinimumHeight(dp(context, minHeightDp));
        // the block takes every touch so that nothing under it gets them
        block.setClickable(true);

        TextView ad = new TextView(context);
        ad.setText("广告");
        ad.setTextColor(Color.WHITE);
        ad.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        ad.setGravity(Gravity.CENTER);
        ad.setMinWidth(dp(context, minWidthDp));
        ad.setMinHeight(dp(context, minHeightDp));
        ad.setOnClickListener(v -> onClick.run());
        block.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (onClose != null) {
            block.addView(control(context, "关闭", onClose), cornerParams(context));
        }
        if (onSkip != null) {
            block.addView(control(context, "跳过", onSkip), cornerParams(context));
        }
        return block;
    }

    private static TextView control(Context context, String text, Runnable action) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setBackgroundColor(COLOR_CONTROL);
        int p = dp(context, 4);
        tv.setPadding(2 * p, p, 2 * p, p);
        tv.setOnClickListener(v -> action.run());
        return tv;
    }

    private static FrameLayout.LayoutParams cornerParams(Context context) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        int m = dp(context, 4);
        lp.setMargins(m, m, m, m);
        return lp;
    }

    /** Removes v from its parent, if any. */
    public static void detach(View v) {
        if (v != null && v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    /** Runs r (posted) the first time v is attached to a window. */
    public static void onFirstAttach(View v, Runnable r) {
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                v.removeOnAttachStateChangeListener(this);
                post(r);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }

    public static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
