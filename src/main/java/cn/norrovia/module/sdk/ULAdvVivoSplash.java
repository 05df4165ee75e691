/*
 * Shows a Vivo unified splash ad on the splash activity and reports its lifecycle to ULAdvManager.
 * showAdv stores the show data, marks the ad opened and builds the request parameters. It then
 * creates a UnifiedVivoSplashAd whose listener drives everything else: the ready view is placed
 * over the activity content, while show, failure, skip, time-over and click events become manager
 * reports. Skip and time-over also ask the splash activity to jump. The overlay is torn down by
 * removeSplash, which runs on failure and when the splash activity is destroyed; most other
 * lifecycle hooks are empty.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.base.myinterface.ULISplashLifeCycle;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAd;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAdListener;

public class ULAdvVivoSplash extends ULAdvObjectBase implements ULISplashLifeCycle {
    private static final String TAG = ULAdvVivoSplash.class.getSimpleName();
    private UnifiedVivoSplashAd splashAd;
    /**
     * Passed to setFetchTimeout as the time the SDK may spend fetching the ad.
     */
    private static final int SPLASH_FETCH_TIME = 3000;
    /**
     * Passed to the SDK as the app description on the splash.
     */
    private static final String SPLASH_AD_DESC = "附近小伙伴都在玩";
    private FrameLayout container;
    /**
     * Reset to false for each showAdv, so that only the first click of a request is reported.
     */
    private boolean clicked=false;

    public ULAdvVivoSplash(String code) {
        super(code, ULAdvManager.typeExp.splash.name(), String.format("%s%s%s", ULAdvVivoSplash.class.getSimpleName(), "_",code));
        // Sets the advertiser name used for this object's statistics.
        setStatisticsAdvertiser("ULVivoAdv");
    }

    @Override
    public String getMainClassName() {
        // Ties this splash to the ULAdvVivo module class by its simple name.
        return ULAdvVivo.class.getSimpleName();
    }

    @Override
    public void receiveInitState(boolean state) {
        initState = state;
        if (initState) {
            initAdv();
        }
    }

    @Override
    protected void loadAdv() {

    }

    @Override
    public void initAdv() {
        preLoadState = 1;
    }

    @Override
    public void showAdv(final JsonObject showData) {
        if (ULSplashActivity.splashActivity == null) {
            ULLog.e(TAG, "开屏activity载体已被释放，无法展示开屏广告");
            return;
        }
        if (!initState) {
            ULLog.e(TAG, "sdk未初始化，或初始化失败");
            ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), "sdk未初始化，或初始化失败", showData);
            return;
        }
        // Stored before the request because the listener callbacks read it back through
        // getShowData().
        setShowData(showData);
        setOpened(true);
        ULAdvManager.onAdvObjectLifeCycleRequest(getAdvKey());
        AdParams.Builder adParamsBuilder = new AdParams.Builder(getArg());
        adParamsBuilder.setFetchTimeout(SPLASH_FETCH_TIME);
        adParamsBuilder.setAppTitle(ULTool.getAppName(ULSplashActivity.splashActivity));
        adParamsBuilder.setAppDesc(SPLASH_AD_DESC);
        // 2: landscape, 1: portrait
        if (ULTool.isLandscape(ULSplashActivity.splashActivity)) {
            adParamsBuilder.setSplashOrientation(2);
        } else {
            adParamsBuilder.setSplashOrientation(1);
        }
        UnifiedVivoSplashAdListener adListener = new UnifiedVivoSplashAdListener() {
            @Override
            public void onAdReady(View adView) {
                ULLog.i(TAG, "onAdReady");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdReady", getArg()));
                // The SDK hands over its view here, and it is shown by adding it on top of the
                // activity.
                addView(ULSplashActivity.splashActivity, adView);
            }

            @Override
            public void onAdShow() {
                ULLog.i(TAG, "onAdShow");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdShow", getArg()));
                // Request success, show and success are all reported at show time, with no extra
                // data for the success report.
                ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
                ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null, getShowData());
                ULSplashActivity.setSplashShown(true);
            }

            @Override
            public void onAdFailed(VivoAdError adError) {
                String msg = "未知错误";
                if (adError != null) {
                    msg = adError.toString();
                }
                // The message is kept in the base field; the overlay is removed before failure and
                // skip are reported.
                onLoadFailMsg = msg;
                ULLog.e(TAG, "onAdFailed:" + msg);
                setOpened(false);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdFailed", msg, getArg()));
                removeSplash();
                ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), msg);
                ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), msg, getShowData());
            }

            @Override
            public void onAdSkip() {
                ULLog.i(TAG, "onAdSkip");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onADDismissed", getArg()));
                setOpened(false);
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
                // The jump is requested only while the splash activity is not paused.
                if (!ULSplashActivity.isPaused()) {
                    ULSplashActivity.calcCanJump(true);
                }
            }

            @Override
            public void onAdTimeOver() {
                ULLog.i(TAG, "onAdTimeOver");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdTimeOver", getArg()));
                setOpened(false);
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
                // Time-over is handled exactly like a skip: close is reported and the jump is
                // requested unless the activity is paused.
                if (!ULSplashActivity.isPaused()) {
                    ULSplashActivity.calcCanJump(true);
                }
            }

            @Override
            public void onAdClick() {
                ULLog.i(TAG, "onADClicked");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onADClicked", getArg()));
                if(!clicked){
                    clicked=true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null, getShowData());
                }
            }
        };
        // Must be reset before the new ad exists so that its first click is counted.
        clicked=false;
        splashAd = new UnifiedVivoSplashAd(ULSplashActivity.splashActivity, adListener, adParamsBuilder.build());
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "request", getArg()));
        splashAd.loadAd();
    }

    /**
     * Wraps the ad view in a new full-size FrameLayout added over the existing content; the
     * container is kept so that removeSplash can clear it.
     */
    private void addView(Activity activity, View maskView) {
        container = new FrameLayout(activity);
        container.addView(maskView);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        activity.addContentView(container, layoutParams);
    }

    /**
     * Both checks allow this to run before onAdReady or before any request, when container or
     * splashAd may still be null.
     */
    private void removeSplash() {
        if (container != null) {
            container.removeAllViews();
        }
        if (splashAd != null) {
            splashAd.destroy();
        }
    }

    @Override
    public void closeAdv(JsonValue closeData) {

    }

    @Override
    protected void receiveSetVersion() {

    }

    @Override
    protected void receiveMainActivityCreate() {

    }

    @Override
    public String onJsonAPI(String param) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String param) {
        return null;
    }

    @Override
    public void onDisposeModule() {

    }

    @Override
    public void onInitModule() {
    }

    @Override
    public void onSplashDestroy() {
        // Destroying the splash activity removes the overlay views and destroys the SDK ad.
        removeSplash();
    }

    @Override
    public void onSplashPause() {

    }

    @Override
    public void onSplashCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onSplashRestart() {

    }

    @Override
    public void onSplashStart() {

    }

    @Override
    public void onSplashResume() {

    }

    @Override
    public void onSplashStop() {

    }

    @Override
    public void onSplashActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onSplashDispatchTouchEvent(MotionEvent ev) {

    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject channelMap) {
        return null;
    }
}
