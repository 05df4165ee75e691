/*
 * Preloads a vivo interstitial video ad and later plays it from cache. initAdv runs once, only
 * when the game activity exists and a true init state has arrived. It builds one ad listener and
 * one media listener, then calls preLoadAdv from the base class. Each loadAdv creates a fresh ad
 * object wired to those two listeners and calls loadVideoAd. preLoadState drives the cycle: the ad
 * listener sets 1 when ready, and both listeners set 3 on failure and then call reLoadAdv. showAdv
 * skips in states 2 and 3, and each close triggers a new preload.
 */
package cn.norrovia.module.sdk;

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
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;

public class ULAdvVivoInterVideo extends ULAdvObjectBase {
    private static final String TAG = "ULAdvVivoInterVideo";
    /**
     * Replaced on each loadAdv; showAdv plays the one loaded most recently.
     */
    private UnifiedVivoInterstitialAd mInterstitialAd;
    /**
     * Built once in initAdv and reused by every ad object loadAdv creates, so all loads share
     * these callbacks and the fields they read.
     */
    private UnifiedVivoInterstitialAdListener adListener;
    private MediaListener mediaListener;
    /**
     * Lets only the first onAdClick of a show reach ULAdvManager; showAdv resets it to false.
     */
    private boolean clicked = false;

    /**
     * The third value joins the class name and arg with an underscore, so arg "123" gives
     * "ULAdvVivoInterVideo_123".
     */
    public ULAdvVivoInterVideo(String arg) {
        super(arg,
                ULAdvManager.typeExp.interVideo.name(),
                String.format("%s%s%s", ULAdvVivoInterVideo.class.getSimpleName(), "_", arg)
        );
        setStatisticsAdvertiser("ULVivoAdv");
        // Reported under the fullscreen statistics type, where the plain interstitial class uses
        // interstitial.
        setStatisticsType(ULAdvManager.oldTypeExp.fullscreen.name());
    }

    @Override
    protected void initAdv() {
        // These guards let receiveSetVersion and receiveInitState call initAdv in any order. Work
        // happens only once the activity exists and init succeeded, and only the first time.
        if (NorroViaManager.getGameActivity() == null) {
            return;
        }
        if (!initState) {
            return;
        }
        if (isInit) {
            return;
        }
        // Set before the listeners are built, so a second call returns at the isInit check. An
        // example is receiveSetVersion followed by receiveInitState(true).
        isInit = true;
        ULAdvRecord.getInstance().upDateAdvRecord(
                ULAdvRecord.getInstance().getRecordFormat(
                        TAG,
                        "initAdv",
                        getArg()
                )
        );
        // Ad-level callbacks: readiness, load failure, click, display and close; video start and
        // errors come through mediaListener.
        adListener = new UnifiedVivoInterstitialAdListener() {
            @Override
            public void onAdReady() {
                ULLog.i(TAG, "onAdReady:");
                ULAdvRecord.getInstance().upDateAdvRecord(
                        ULAdvRecord.getInstance().getRecordFormat(
                                TAG,
                                "initAdv",
                                "onAdReady",
                                getArg()
                        )
                );
                // State 1 lets showAdv pass its checks; request success is reported here because
                // loading and showing are separate steps.
                setPreLoadState(1);
                ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                String msg = vivoAdError != null ? vivoAdError.toString() : "未知错误";
                ULLog.e(TAG, "onAdFailed:" + msg);
                ULAdvRecord.getInstance().upDateAdvRecord(
                        ULAdvRecord.getInstance().getRecordFormat(
                                TAG,
                                "initAdv",
                                "onAdFailed",
                                getArg(),
                                msg
                        )
                );
                // Kept so a later showAdv, finding state 3, passes this text as its skip reason.
                onLoadFailMsg = msg;
                // A failure arriving while the state is 1 is treated as a show failure, and the
                // stored showData is skipped. In any other state it counts as a failed request and
                // raises the fail count. In both cases the state becomes 3 and reLoadAdv starts
                // another attempt.
                if (getPreLoadState() == 1) {
                    setOpened(false);
                    dispatchFailMsgToMc("eventShowVivoAdvCallBack", msg);
                    advSkip(getShowData(), msg);//跳过广告回调
                } else {
                    ULAdvManager.addAdvFailCount(getAdvKey());
                    ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), msg);
                }
                setPreLoadState(3);
                reLoadAdv();
            }

            @Override
            public void onAdClick() {
                ULLog.i(TAG, "onAdClick");
                ULAdvRecord.getInstance().upDateAdvRecord(
                        ULAdvRecord.getInstance().getRecordFormat(
                                TAG,
                                "initAdv",
                                "onAdClick",
                                getArg()
                        )
                );
                if (!clicked) {
                    clicked = true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null, getShowData());
                }
            }

            @Override
            public void onAdShow() {
                ULLog.i(TAG, "onAdShow");
                ULAdvRecord.getInstance().upDateAdvRecord(
                        ULAdvRecord.getInstance().getRecordFormat(
                                TAG,
                                "initAdv",
                                "onAdShow",
                                getArg()
                        )
                );
                setOpened(true);
                // Sound is paused while the ad is on screen and resumed in onAdClose.
                ULAdvManager.pauseSound();
            }

            @Override
            public void onAdClose() {
                ULLog.i(TAG, "onAdClose");
                ULAdvRecord.getInstance().upDateAdvRecord(
                        ULAdvRecord.getInstance().getRecordFormat(
                                TAG,
                                "initAdv",
                                "onAdClose",
                                getArg()
                        )
                );
                // Sound resumes and opened clears before close is reported, so the caller gets
                // control back with sound on.
                ULAdvManager.resumeSound();
                setOpened(false);
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
                // Starts loading the next ad right after close, so showAdv is not left on a
                // consumed ad.
                preLoadAdv();
            }
        };

        // Video callbacks; here, not in onAdShow, the show and success reports are made, when
        // playback starts.
        mediaListener = new MediaListener() {
            @Override
            public void onVideoStart() {
                ULLog.i(TAG, "onVideoStart");
                ULAdvRecord.getInstance().upDateAdvRecord(
                        ULAdvRecord.getInstance().getRecordFormat(
                                TAG,
                                "initAdv",
                                "onVideoStart",
                                getArg()
                        )
                );
                // Opened and paused sound are set again here, matching onAdShow, because this
                // callback may be the one that marks display.
                setOpened(true);
                ULAdvManager.pauseSound();
                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
                ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null, getShowData());
            }

            @Override
            public void onVideoPause() {
                ULLog.i(TAG, "onVideoPause");
                ULAdvRecord.getInstance().upDateAdvRecord(
                        ULAdvRecord.getInstance().getRecordFormat(
                                TAG,
                                "initAdv",
                                "onVideoPause",
                                getArg()
                        )
                );
            }

            @Override
            public void onVideoPlay() {
                ULLog.i(TAG, "onVideoPlay");
                ULAdvRecord.getInstance().upDateAdvRecord(
                        ULAdvRecord.getInstance().getRecordFormat(
                                TAG,
                                "initAdv",
                                "onVideoPlay",
                                getArg()
                        )
                );
            }

            @Override
            public void onVideoError(VivoAdError vivoAdError) {
                String msg = vivoAdError != null ? vivoAdError.toString() : "未知错误";
                ULLog.e(TAG, "onVideoError:" + msg);
                ULAdvRecord.getInstance().upDateAdvRecord(
                        ULAdvRecord.getInstance().getRecordFormat(
                                TAG,
                                "initAdv",
                                "onVideoError",
                                getArg(),
                                msg
                        )
                );
                // Unlike onAdFailed, a playback error always reports a lifecycle failure for the
                // stored showData. It then sets state 3 and reloads, just as a load failure does.
                onLoadFailMsg = msg;
                setOpened(false);
                dispatchFailMsgToMc("eventShowVivoAdvCallBack", msg);
                ULAdvManager.onAdvObjectLifeCycleFail(getAdvKey(), msg, getShowData());
                setPreLoadState(3);
                reLoadAdv();
            }

            @Override
            public void onVideoCompletion() {
                ULLog.i(TAG, "onVideoCompletion");
                ULAdvRecord.getInstance().upDateAdvRecord(
                        ULAdvRecord.getInstance().getRecordFormat(
                                TAG,
                                "initAdv",
                                "onVideoCompletion",
                                getArg()
                        )
                );
            }

            @Override
            public void onVideoCached() {
                ULLog.i(TAG, "onVideoCached");
                ULAdvRecord.getInstance().upDateAdvRecord(
                        ULAdvRecord.getInstance().getRecordFormat(
                                TAG,
                                "initAdv",
                                "onVideoCached",
                                getArg()
                        )
                );
            }
        };

        // The first load starts only now, because loadAdv passes adListener and mediaListener,
        // which must already exist.
        preLoadAdv();
    }

    @Override
    protected void loadAdv() {
        ULAdvRecord.getInstance().upDateAdvRecord(
                ULAdvRecord.getInstance().getRecordFormat(
                        TAG,
                        "loadAdv",
                        getArg()
                )
        );
        AdParams.Builder adParamsBuilder = new AdParams.Builder(getArg());
        // A new ad object per load; the previous one is dropped, and listener callbacks keep
        // working through the shared fields.
        mInterstitialAd = new UnifiedVivoInterstitialAd(NorroViaManager.getGameActivity(), adParamsBuilder.build(), adListener);
        // Display and playback errors are reported from the media listener, so each new object
        // gets it.
        mInterstitialAd.setMediaListener(mediaListener);
        mInterstitialAd.loadVideoAd();
    }

    @Override
    protected void receiveMainActivityCreate() {

    }

    @Override
    protected void receiveSetVersion() {
        // A version arrival retries initAdv, which does nothing unless every guard there passes.
        initAdv();
    }

    @Override
    public void onInitModule() {

    }

    @Override
    public void onDisposeModule() {
        // Only the reference is cleared; listeners, isInit and preLoadState stay as they are.
        mInterstitialAd = null;
    }

    @Override
    public String getMainClassName() {
        return ULAdvVivo.class.getSimpleName();
    }

    @Override
    public String onJsonAPI(String json) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String json) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject channelInfo) {
        return null;
    }

    @Override
    public void closeAdv(JsonValue args) {

    }

    @Override
    public void showAdv(final JsonObject showData) {
        // Each early return still sends a skip for showData so the caller never waits for a callback
        // that cannot come.
        if (!isInit) {
            String msg = "广告对象还未创建，初始化还未完成,无法展示广告";
            ULLog.e(TAG, msg);
            dispatchFailMsgToMc("eventShowVivoAdvCallBack", msg);
            advSkip(showData, "adv not init");
            return;
        }
        // State 2 skips with the fixed reason "adv is loading", and state 3 reuses the last
        // failure text in onLoadFailMsg. Any other state, including 1, goes on to show.
        if (preLoadState == 2) {
            String msg = "广告未加载就绪,直接跳过当前广告展示";
            ULLog.e(TAG, msg);
            dispatchFailMsgToMc("eventShowVivoAdvCallBack", "adv is loading");
            advSkip(showData, "adv is loading");
            return;
        }
        if (preLoadState == 3) {
            String msg = "广告未加载就绪,直接跳过当前广告展示";
            ULLog.e(TAG, msg);
            dispatchFailMsgToMc("eventShowVivoAdvCallBack", onLoadFailMsg);
            advSkip(showData, onLoadFailMsg);
            return;
        }

        ULAdvRecord.getInstance().upDateAdvRecord(
                ULAdvRecord.getInstance().getRecordFormat(
                        TAG,
                        "showAdv",
                        getArg()
                )
        );
        // Reset per show, so a click in this show is counted even when an earlier show was
        // clicked.
        clicked = false;
        // Stored for the callbacks, which report show, success, click, close and failure against
        // this showData.
        setShowData(showData);
        setOpened(true);
        // Plays the cached ad; display, errors and close come back later through mediaListener and
        // adListener.
        mInterstitialAd.showVideoAd(NorroViaManager.getGameActivity());
    }

    @Override
    public void receiveInitState(final boolean state) {
        // A false state is stored too, so initAdv stays blocked and showAdv skips until a true
        // state arrives.
        initState = state;
        if (state) initAdv();
    }
}
