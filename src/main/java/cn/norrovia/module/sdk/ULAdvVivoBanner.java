/*
 * Shows a banner ad for one configured slot at the bottom of the game activity and reports its
 * lifecycle to ULAdvManager. Nothing can be shown until the main class forwards a true init state.
 * Each showAdv then either re-shows the kept container or requests a new UnifiedVivoBannerAd,
 * whose listener attaches the returned view once ready. The loading and clicked flags and the
 * opened state are shared by showAdv, closeAdv and the callbacks. Together they decide whether a
 * late-arriving ad is attached or discarded, and whether a close is reported immediately or
 * deferred. removeBanner destroys the ad and detaches the container on the UI thread.
 */
package cn.norrovia.module.sdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAd;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAdListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

/**
 * vivo聚合Banner广告
 */
public class ULAdvVivoBanner extends ULAdvObjectBase {
    private static final String TAG = ULAdvVivoBanner.class.getSimpleName();

    private RelativeLayout mBannerContainer;
    private UnifiedVivoBannerAd mBannerAd;

    private boolean clicked = false;                //是否已经触发过onAdClick 每次显示广告后初始化为false
    private boolean loading=false;                  //广告是否正在加载，成功或失败后都为flase

    public ULAdvVivoBanner(String advKeyIns) {
        // The ad key is class name + "_" + advKeyIns. For example, "main" gives
        // "ULAdvVivoBanner_main", the form the main class's show listeners look up.
        super(advKeyIns, ULAdvManager.typeExp.banner.name(), String.format("%s%s%s", ULAdvVivoBanner.class.getSimpleName(), "_", advKeyIns));
        setStatisticsAdvertiser(ULAdvVivo.NORMAL_ADVERTISER);
    }

    /**
     * No preloading: the request is made inside showAdv.
     */
    @Override
    protected void loadAdv() {
    }

    @Override
    protected void initAdv() {
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"initAdv",getArg()));
        // Preload state is set to 1 right after init with no request made.
        setPreLoadState(1);
    }

    @Override
    public String getMainClassName() {
        return ULAdvVivo.class.getSimpleName();
    }

    @Override
    protected void receiveSetVersion() {

    }

    @Override
    protected void receiveMainActivityCreate() {

    }

    @Override
    public void showAdv(final JsonObject showData) {
        // initState is set only by receiveInitState. Until a true state arrives, every show is
        // failed and skipped.
        if (!initState) {
            ULLog.e(TAG, "sdk初始化失败或未初始化");
            dispatchFailMsgToMc("eventShowVivoAdvCallBack", "sdk初始化失败或未初始化");
            advSkip(showData, "adv not init");
            return;
        }
        setShowData(showData);
        // Reset per show so at most one click per show reaches ULAdvManager.
        clicked = false;
        // Stays true until onAdReady, onAdFailed or showBanner. While it is true, closeAdv defers
        // its close report.
        loading=true;
        setOpened(true);
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"showAdv",getArg()));
        // Both exist only after a previous onAdReady attached the view while opened, with no
        // removeBanner since. The hidden container is then made visible again without a new
        // request.
        if (mBannerAd!=null&&mBannerContainer!=null) {
            showBanner();
        }else{
            ULAdvManager.onAdvObjectLifeCycleRequest(getAdvKey());
            UnifiedVivoBannerAdListener listener = new UnifiedVivoBannerAdListener() {
                @Override
                public void onAdFailed(VivoAdError adError) {
                    String msg = adError!=null?adError.toString():"未知错误";
                    ULLog.e(TAG, "onAdFailed:" + msg);
                    ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"showAdv","onAdFailed",getArg()));
                    loading=false;
                    setOpened(false);
                    //失败后移除banner重新申请下次云控显示
                    removeBanner();
                    ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), msg);
                    dispatchFailMsgToMc("eventShowVivoAdvCallBack", msg);
                    advSkip(showData, msg);
                }

                @Override
                public void onAdClick() {
                    ULLog.i(TAG, "onAdClick");
                    ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"showAdv","onAdClick",getArg()));
                    // Every click is recorded, but only the first per show is reported as a click.
                    if (!clicked) {
                        clicked = true;
                        ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null, getShowData());
                    }
                }

                @Override
                public void onAdShow() {
                    ULLog.i(TAG, "onAdShow");
                    ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"showAdv","onAdShow",getArg()));
                }

                @Override
                public void onAdReady(View view) {
                    ULLog.i(TAG, "onAdReady");
                    ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"showAdv","onAdReady",getArg()));
                    ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
                    loading=false;
                    // False here means closeAdv ran during loading. The view is then not attached,
                    // and a fail plus a close result are reported instead.
                    if(isOpened()){
                        RelativeLayout.LayoutParams contentParams;
                        // Landscape width is screen width divided by density. For example, 2400 at
                        // density 3.0 gives 800.
                        if(ULTool.isLandscape(NorroViaManager.getGameActivity())){//横屏,两边各留出一定边距
                            int realScreenWidth = (int) (ULTool.getScreenWidth(NorroViaManager.getGameActivity())/ NorroViaManager.getGameActivity().getResources().getDisplayMetrics().density);
                            contentParams = new RelativeLayout.LayoutParams(realScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }else{
                            contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        // Bottom-center inside a full-width, wrap-height container that is added
                        // over the activity's content.
                        contentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        mBannerContainer = new RelativeLayout(NorroViaManager.getGameActivity());
                        RelativeLayout.LayoutParams bannerContainerLayoutParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        mBannerContainer.addView(view, contentParams);
                        NorroViaManager.getGameActivity().addContentView(mBannerContainer, bannerContainerLayoutParams);
                        ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
                        ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null, getShowData());
                    }else{
                        ULLog.i(TAG, "onAdReady:加载回来发现收到了关闭请求,则不显示");
                        //重新获取一次advSlot
                        JsonObject  showDataTmp= ULAdvManager.getAdvSlotByOpeningAdvKey(getAdvKey()).getOpeningInfo().getData();
                        ULAdvManager.onAdvObjectLifeCycleFail(getAdvKey(), "广告被客户端自行关闭，不再展示",getShowData());
                        //广告开启时(show时)已经关闭
                        ULAdvManager.responseCloseAdvResult(showDataTmp, 1, "关闭广告");
                    }
                }

                @Override
                public void onAdClose() {
                    ULLog.i(TAG, "onAdClosed");
                    ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"showAdv","onAdClose",getArg()));
                    // Opened is cleared at once, while the close report and removal wait 100 ms on
                    // the main looper. If the ad was already destroyed by then, only the removal
                    // runs.
                    setOpened(false);
                    //延迟100ms后再上报关闭并移除banner
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(mBannerAd!=null)
                            {
                                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
                            }
                            removeBanner();
                        }
                    }, 100);
                }
            };
            //默认30s
            int bannerSlideIntervalSeconds = 30;
            AdParams.Builder builder = new AdParams.Builder(getArg());
            // The refresh interval defaults to 30 seconds when the config key is absent.
            int refreshTime=ULTool.GetJsonValInt(ULTool.getMergeJsonObjectByCopAndConfig(),"s_sdk_adv_vivo_banner_refresh_time", bannerSlideIntervalSeconds);
            builder.setRefreshIntervalSeconds(refreshTime);
            // Any previous ad and container are discarded before the new request, so only one
            // banner ad is held.
            removeBanner();
            mBannerAd = new UnifiedVivoBannerAd(NorroViaManager.getGameActivity(), builder.build(), listener);
            mBannerAd.loadAd();
        }
    }

    @Override
    public void receiveInitState(final boolean initState) {
        // Stores the flag showAdv checks. initAdv runs only on true.
        this.initState = initState;
        if (initState) {
            initAdv();
        }
    }

    @Override
    public void closeAdv(JsonValue data) {
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"closeAdv",getArg()));
        // The container is kept, only hidden, so the next showAdv reuses it through showBanner.
        hideBanner();
        setOpened(false);
        // During a load nothing is reported here. onAdReady then sees the closed state and reports
        // the close itself.
        if(!loading) {
            ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
            ULAdvManager.responseCloseAdvResult(data, 1, "关闭广告");
        }
    }

    @Override
    public String onJsonAPI(String json) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject data) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String json) {
        return null;
    }

    @Override
    public void onInitModule() {

    }

    @Override
    public void onDisposeModule() {
        removeBanner();
    }

    /**
     * 隐藏banner, 只是隐藏，未销毁
     */
    private void hideBanner() {
        if (mBannerContainer != null) {
            // Hiding applies only while opened. A closed container keeps its visibility.
            if(isOpened()){
                mBannerContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The view is already attached, so show and success are reported immediately without waiting
     * for a callback.
     */
    private void showBanner() {
        //展示走的是存起来的
        loading=false;
        setOpened(true);
        if (mBannerContainer != null) {
            mBannerContainer.setVisibility(View.VISIBLE);
        }
        ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
        ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null, getShowData());
    }

    /**
     * 移除banner
     */
    private void removeBanner() {
        // The ad is destroyed right away. View removal is posted with runOnUiThread so callers on
        // any thread can use this.
        if (mBannerAd != null) {
            mBannerAd.destroy();
            mBannerAd = null;
        }
        NorroViaManager.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBannerContainer != null) {
                    mBannerContainer.removeAllViews();
                    ViewGroup parent = (ViewGroup) mBannerContainer.getParent();
                    if (parent != null) {
                        parent.removeView(mBannerContainer);
                    }
                    mBannerContainer = null;
                }
            }
        });
    }

}
