/*
 * Shows a vivo native-template ad centred in a full-screen dimmed overlay on top of the game
 * activity, loading it only when a show is requested. showAdv checks for an activity and the init
 * state, reports the request, adds one overlay FrameLayout to the activity content on first use,
 * then creates a new UnifiedVivoNativeExpressAd whose listener drives the rest. onAdReady swaps
 * the new view into the overlay and makes the overlay visible. onAdFailed, a video error and
 * onAdClose each empty and hide the overlay and report the outcome to ULAdvManager. The overlay,
 * the current view and the click flag are shared between showAdv and these callbacks, and the
 * overlay exists only after the first showAdv that passes both checks.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdListener;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

/**
 * 原生模板广告
 */
public class ULAdvVivoExpress extends ULAdvObjectBase {
    private static final String TAG = ULAdvVivoExpress.class.getSimpleName();
    // 原生模板广告
    private UnifiedVivoNativeExpressAd nativeExpressAd;
    // 原生模板view
    private VivoNativeExpressView nativeExpressView;
    // 广告容器
    private FrameLayout container;
    // 是否已经触发点击回调
    private boolean clicked = false;


    public ULAdvVivoExpress(String arg) {
        // The ad id arg becomes part of the key name, so arg "123" gives "ULAdvVivoExpress_123";
        // the object registers under the inter type and reports its statistics under the old
        // interstitial type name.
        super(arg, ULAdvManager.typeExp.inter.name(), String.format("%s%s%s", ULAdvVivoExpress.class.getSimpleName(), "_", arg));
        //统计对象名
        setStatisticsAdvertiser("ULVivoAdv");
        // 统计默认类型
        setStatisticsType(ULAdvManager.oldTypeExp.interstitial.name());
    }

    /**
     * Only the preload state is set here; no SDK object is built because each showAdv creates its
     * own ad.
     */
    @Override
    protected void initAdv() {
        // 设置预加载状态
        setPreLoadState(1);
    }

    @Override
    protected void loadAdv() {// 模板广告在showAdv中加载
    }

    @Override
    protected void receiveMainActivityCreate() {
    }

    /**
     * A version update runs initAdv again, which only sets the preload state once more.
     */
    @Override
    protected void receiveSetVersion() {
        initAdv();
    }

    /**
     * Reports ULAdvVivo as the main class that owns this ad object.
     */
    @Override
    public String getMainClassName() {
        return ULAdvVivo.class.getSimpleName();
    }

    @Override
    public void showAdv(final JsonObject showData) {
        final Activity activity = NorroViaManager.getGameActivity();
        // Without an activity there is nothing to attach the overlay to, so the show is recorded
        // and reported as skipped; the same skip is reported when initState is false.
        if (activity == null) {
            ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "主activity未创建，无法展示原生模板广告", getArg()));
            ULLog.e(TAG, "主activity未创建，无法展示原生模板广告");
            ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), "主activity未创建，无法展示原生模板广告", showData);
            return;
        }
        if (!initState) {
            ULLog.e(TAG, "sdk未初始化，或初始化失败");
            ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), "sdk未初始化，或初始化失败", showData);
            return;
        }
        // The request is reported before any view work, so the manager receives it before the
        // request success or failure that the listener reports.
        ULAdvManager.onAdvObjectLifeCycleRequest(getAdvKey());
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getArg()));
        // 重置点击标记
        clicked = false;
        // 缓存要展示的数据
        setShowData(showData);
        // The ad counts as open from here on; failure, video error and close set it back to false.
        setOpened(true);
        // The overlay is built once and reused by later shows. It fills the content area, stays
        // GONE until an ad view is ready, and being clickable makes it consume touches on the
        // dimmed area.
        if (container == null) {
            container = new FrameLayout(activity);
            container.setBackgroundColor(0x99000000);
            container.setVisibility(View.GONE);
            // 避免点击穿透的事件
            container.setClickable(true);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            activity.addContentView(container, lp);
        }
        // Raises the reused overlay above any views added to the content after it was created.
        container.bringToFront();

        // 开始加载
        AdParams.Builder builder = new AdParams.Builder(getArg());
        builder.setNativeExpressWidth(300);
        builder.setVideoPolicy(0);
        // Every show builds a new ad object and listener, but all of them act on the same
        // container and view fields.
        nativeExpressAd = new UnifiedVivoNativeExpressAd(activity, builder.build(), new UnifiedVivoNativeExpressAdListener() {
            @Override
            public void onAdReady(VivoNativeExpressView adView) {
                ULLog.i(TAG, "onAdReady:");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdReady", getArg()));
                ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
                // With a null adView only the success report happens, and the overlay keeps
                // whatever visibility it had before.
                if (adView != null) {
                    // 广告请求成功; a view still held from an earlier show is destroyed first
                    if (nativeExpressView != null) {
                        nativeExpressView.destroy();
                    }
                    nativeExpressView = adView;
                    nativeExpressView.setMediaListener(new MediaListener() {

                        @Override
                        public void onVideoStart() {
                            ULLog.i(TAG, "onVideoStart");
                        }

                        @Override
                        public void onVideoPause() {
                            ULLog.i(TAG, "onVideoStart");
                        }

                        @Override
                        public void onVideoPlay() {
                            ULLog.i(TAG, "onVideoStart");
                        }

                        @Override
                        public void onVideoError(VivoAdError e) {
                            // A video error ends the show the same way a load failure does,
                            // and hides the container so that it no longer takes the touches.
                            String msg = ULAdvVivo.getAdError(e);
                            ULLog.e(TAG, "onVideoError:" + msg);
                            ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onVideoError", getArg(), msg));
                            // 广告为假
                            setOpened(false);
                            // 如果有失败回调需要回调
                            dispatchFailMsgToMc("eventShowVivoAdvCallBack", msg);
                            //直接结束算了
                            advSkip(getShowData(), msg);
                            // Hiding the overlay here returns touches to the game, because the
                            // clickable overlay would otherwise keep taking them.
                            container.removeAllViews();
                            container.setVisibility(View.GONE);
                        }

                        @Override
                        public void onVideoCompletion() {
                            ULLog.i(TAG, "onVideoCompletion");
                        }

                        @Override
                        public void onVideoCached() {
                            ULLog.i(TAG, "onVideoCached");
                        }
                    });

                    // 广告容器注意尺寸设置
                    container.removeAllViews();
                    // Clearing the container first leaves only the newest view in it; WRAP_CONTENT
                    // with CENTER puts the template in the middle of the dimmed area.
                    container.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams adViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    adViewParams.gravity = Gravity.CENTER;
                    container.addView(nativeExpressView, adViewParams);
                }
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                String msg = ULAdvVivo.getAdError(vivoAdError);
                ULLog.e(TAG, "onAdFailed:" + msg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdFailed", getArg(), msg));
                // Failure reports the request failure, clears the open state, sends the fail
                // message to the main class, skips the show and adds to the fail count, then hides
                // the overlay.
                ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), msg);
                //广告为假
                setOpened(false);
                //如果有失败回调需要回调
                dispatchFailMsgToMc("eventShowVivoAdvCallBack", msg);
                //直接结束算了
                advSkip(getShowData(), msg);
                ULAdvManager.addAdvFailCount(getAdvKey());
                // 重新隐藏
                container.removeAllViews();
                container.setVisibility(View.GONE);

            }

            @Override
            public void onAdClick(VivoNativeExpressView vivoNativeExpressView) {
                ULLog.i(TAG, "onAdClick");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdClick", getArg()));
                // The click is reported at most once per show, because showAdv resets clicked
                // before each load.
                if (!clicked) {
                    clicked = true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(),"点击广告",null, getShowData());
                }
            }

            @Override
            public void onAdShow(VivoNativeExpressView vivoNativeExpressView) {
                ULLog.i(TAG, "onAdShow");
                // The open state is set again on show, and the show and success reports follow in
                // that order.
                setOpened(true);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdShow", getArg()));
                //统计调用
                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(),"展示广告成功",getShowData());
                ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(),"展示广告成功",null,getShowData());
            }

            @Override
            public void onAdClose(VivoNativeExpressView vivoNativeExpressView) {
                ULLog.i(TAG, "onAdClose");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdClose", getArg()));
                // Close clears the open state, reports the close, hides the overlay and destroys
                // the view; the field keeps that view until the next onAdReady replaces it.
                setOpened(false);
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(),getShowData());
                container.removeAllViews();
                container.setVisibility(View.GONE);
                if (nativeExpressView != null) {
                    nativeExpressView.destroy();
                }
            }
        });

        nativeExpressAd.loadAd();
    }

    /**
     * Closing is left to the ad's own close callback; this method does nothing.
     */
    @Override
    public void closeAdv(JsonValue args) {

    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject channelInfo) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String jsonRpc) {
        return null;
    }

    @Override
    public String onJsonAPI(String jsonRpc) {
        return null;
    }

    @Override
    public void onInitModule() {

    }

    @Override
    public void receiveInitState(boolean success) {
        // showAdv reads initState to decide whether to load; only a successful init runs initAdv.
        initState = success;
        if (success) {
            initAdv();
        }
    }

    @Override
    public void onDisposeModule() {
        // Dispose destroys the current view if there is one; the overlay stays attached to the
        // activity.
        if (nativeExpressView != null) {
            nativeExpressView.destroy();
        }
    }
}
