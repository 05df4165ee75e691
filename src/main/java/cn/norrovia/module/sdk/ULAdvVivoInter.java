/*
 * Shows a vivo unified interstitial ad on demand, with no preloading. Each showAdv call checks for
 * the game activity and a true init state, builds a new ad object with its own listener, and
 * starts loading it. The ad is shown only when onAdReady fires. initAdv just sets preload state 1,
 * the value the video class sets once an ad is ready. The listener reports request, show, click,
 * close and failure to ULAdvManager and logs each step to ULAdvRecord, reading the showData stored
 * by showAdv.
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
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;

public class ULAdvVivoInter extends ULAdvObjectBase {
    private static final String TAG = "ULAdvVivoInter";
    /**
     * Replaced on every showAdv; onAdReady shows whatever object this field holds when it fires,
     * and onDisposeModule clears it.
     */
    private UnifiedVivoInterstitialAd mInterstitialAd;
    /**
     * Makes only the first onAdClick of a show reach ULAdvManager; showAdv resets it to false.
     */
    private boolean clicked = false;

    public ULAdvVivoInter(final String arg) {
        // The third value joins the class name and arg with an underscore, so arg "123" gives
        // "ULAdvVivoInter_123".
        super(arg,
                ULAdvManager.typeExp.inter.name(),
                String.format("%s%s%s", ULAdvVivoInter.class.getSimpleName(), "_", arg)
        );
        setStatisticsAdvertiser("ULVivoAdv");
        setStatisticsType(ULAdvManager.oldTypeExp.interstitial.name());
    }

    @Override
    protected void initAdv() {
        // State 1 is set at once because showAdv itself loads and shows, so nothing is loaded
        // ahead.
        setPreLoadState(1);
    }

    @Override
    protected void loadAdv() {

    }

    @Override
    protected void receiveMainActivityCreate() {

    }

    @Override
    protected void receiveSetVersion() {
        // A version arrival only re-runs initAdv, which sets the same preload state again.
        initAdv();
    }

    @Override
    public void onInitModule() {

    }

    @Override
    public void onDisposeModule() {
        // Only drops the reference; onAdReady of a load already running then shows nothing.
        mInterstitialAd = null;
    }

    @Override
    public String getMainClassName() {
        return ULAdvVivo.class.getSimpleName();
    }

    @Override
    public String onJsonAPI(final String json) {
        return null;
    }

    @Override
    public String onJsonRpcCall(final String json) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(final JsonObject channelInfo) {
        return null;
    }

    @Override
    public void closeAdv(final JsonValue args) {

    }

    @Override
    public void showAdv(final JsonObject showData) {
        // Without the game activity the ad cannot be built: recorded, logged and skipped.
        if (NorroViaManager.getGameActivity() == null) {
            ULAdvRecord.getInstance().upDateAdvRecord(
                    ULAdvRecord.getInstance().getRecordFormat(
                            TAG,
                            "showAdv",
                            "主activity未创建，无法展示插屏广告",
                            getArg()
                    )
            );
            ULLog.e(TAG, "主activity未创建，无法展示插屏广告");
            ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), "主activity未创建，无法展示插屏广告", showData);
            return;
        }

        // sdk初始化未完成或者广告对象初始化失败
        if (!initState) {
            ULLog.e(TAG, "sdk未初始化，或初始化失败");
            ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), "sdk未初始化，或初始化失败", showData);
            return;
        }

        // The request is reported before loading starts; onAdReady then reports success, or
        // onAdFailed reports failure.
        ULAdvManager.onAdvObjectLifeCycleRequest(getAdvKey());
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
        // Stored so the callbacks, which fire later, hand the same showData to the manager.
        setShowData(showData);
        setOpened(true);

        // getArg() is the only value given to the params builder.
        AdParams.Builder adParamsBuilder = new AdParams.Builder(getArg());
        mInterstitialAd = new UnifiedVivoInterstitialAd(NorroViaManager.getGameActivity(), adParamsBuilder.build(), new UnifiedVivoInterstitialAdListener() {
            @Override
            public void onAdReady() {
                ULLog.i(TAG, "onAdReady");
                ULAdvRecord.getInstance().upDateAdvRecord(
                        ULAdvRecord.getInstance().getRecordFormat(
                                TAG,
                                "showAdv",
                                "onAdReady",
                                getArg()
                        )
                );
                ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
                if (mInterstitialAd != null) {
                    mInterstitialAd.showAd();
                }
            }
            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                // A null error still yields a message, so the failure calls below always get text.
                String msg = vivoAdError != null ? vivoAdError.toString() : "未知错误";
                ULLog.e(TAG, "onAdFailed:" + msg);
                ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), msg);
                // Opened was set true in showAdv, so a failed load clears it, sends a skip for the
                // stored showData and raises the fail count.
                setOpened(false);
                dispatchFailMsgToMc("eventShowVivoAdvCallBack", msg);
                advSkip(getShowData(), msg);
                ULAdvManager.addAdvFailCount(getAdvKey());
            }

            @Override
            public void onAdClick() {
                ULLog.i(TAG, "onAdClick");
                ULAdvRecord.getInstance().upDateAdvRecord(
                        ULAdvRecord.getInstance().getRecordFormat(
                                TAG,
                                "showAdv",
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
                // Show and success are both reported when the ad is displayed; this class has no
                // separate completion step.
                setOpened(true);
                ULAdvRecord.getInstance().upDateAdvRecord(
                        ULAdvRecord.getInstance().getRecordFormat(
                                TAG,
                                "showAdv",
                                "onAdShow",
                                getArg()
                        )
                );
                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
                ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null, getShowData());

            }

            @Override
            public void onAdClose() {
                ULLog.i(TAG, "onAdClose");
                ULAdvRecord.getInstance().upDateAdvRecord(
                        ULAdvRecord.getInstance().getRecordFormat(
                                TAG,
                                "showAdv",
                                "onAdClose",
                                getArg()
                        )
                );
                // Clearing opened before reporting close matches the order used when a load fails.
                setOpened(false);
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
            }
        });
        // Only loading starts here; showing happens later, in onAdReady.
        mInterstitialAd.loadAd();
    }

    @Override
    public void receiveInitState(final boolean state) {
        // A false state is stored too, so later showAdv calls skip until a true state arrives.
        initState = state;
        if (state) initAdv();
    }
}
