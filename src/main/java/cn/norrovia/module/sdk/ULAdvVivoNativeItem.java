package cn.norrovia.module.sdk;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.adv.ULAdvINativeItemCallBack;
import cn.norrovia.base.adv.ULAdvINativeObjectItem;
import cn.norrovia.base.adv.ULAdvNativeResponseDataItem;
import cn.norrovia.base.adv.ULAdvRecord;

import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeAd;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeAdListener;

/**
 * One vivo native ad: created by the native item provider, it loads the ad for position id
 * param at once. On success it attaches an empty full-screen container to the activity (the ad
 * object draws into it) and hands back the response, the container and the click report.
 */
public class ULAdvVivoNativeItem implements ULAdvINativeObjectItem {
    private static final String TAG = ULAdvVivoNativeItem.class.getSimpleName();

    public ULAdvVivoNativeItem(final Activity activity, final String param, final ULAdvINativeItemCallBack callBack) {
        // Recorded before the request, so every load attempt is logged even when no callback ever
        // comes.
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "load", param));
        // Loading starts in the constructor; nothing here keeps the ad object, so the listener is
        // the only way results arrive.
        new UnifiedVivoNativeAd(activity, new AdParams.Builder(param).build(), new UnifiedVivoNativeAdListener() {
            @Override
            public void onAdReady(final NativeResponse response) {
                ULLog.i(TAG, "onAdReady:" + param);
                // the container does not take touches itself, so the game under it still gets them
                FrameLayout container = new FrameLayout(activity);
                // addContentView stacks the container above the existing content, and each
                // successful load adds one more.
                activity.addContentView(container, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // The Runnable is how a click is reported to vivo; it has to be run when the
                // player clicks the drawn ad.
                callBack.onLoadSuccess(new ULAdvNativeResponseDataItem(response, container, new Runnable() {
                    @Override
                    public void run() {
                        response.reportClick();
                    }
                }));
            }

            @Override
            public void onAdFailed(VivoAdError error) {
                String msg = ULAdvVivo.getAdError(error);
                ULLog.e(TAG, "onAdFailed:" + param + ":" + msg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onAdFailed", param, msg));
                // The numeric vivo code goes back as text, and the readable message goes with it.
                callBack.onLoadFailed(String.valueOf(error.getCode()), msg);
            }

            @Override
            public void onAdClick(NativeResponse response) {
                ULLog.i(TAG, "onAdClick:" + param);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onAdClick", param));
            }
        }).loadAd();
    }
}
