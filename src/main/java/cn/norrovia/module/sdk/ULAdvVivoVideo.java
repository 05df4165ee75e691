/*
 * Wraps a vivo unified reward-video ad in the framework's ad-object lifecycle. Initialization
 * waits for both a positive init-state callback and a game activity, then creates a timeout helper
 * and starts a preload. Each loadAdv builds a fresh ad object with two listeners, starts loading
 * and arms a timeout task keyed by ad key and serial number, which the ready and failed callbacks
 * cancel by the same key. showAdv checks preLoadState before showing and resets the per-show
 * flags. On close, reward verification or video completion decides whether success or failure is
 * reported, and the next ad is preloaded.
 */
package cn.norrovia.module.sdk;

import android.view.WindowManager;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvITimeOut;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.base.adv.ULAdvTimeOut;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;

/**
 * 激励视频广告
 */
public class ULAdvVivoVideo extends ULAdvObjectBase implements ULAdvITimeOut {
    private static final String TAG = ULAdvVivoVideo.class.getSimpleName();

    // 激励视频广告对象
    private UnifiedVivoRewardVideoAd vivoVideoAd;

    /**
     * The three flags below are reset by every showAdv; clicked makes the click report fire at
     * most once per show.
     */
    private boolean clicked = false;// 是否点击广告
    /**
     * Set by onRewardVerify or onVideoCompletion and cleared by onVideoError; onAdClose reads it
     * to pick success or failure.
     */
    private boolean completed = false;// 是否播放完成
    /**
     * Stops a repeated onAdClose from reporting the close, resuming sound and preloading a second
     * time.
     */
    private boolean closed = false;// 是否关闭广告

    private ULAdvTimeOut timeOut;// 超时任务
    /**
     * Incremented on each load, so each request gets its own timeout key, e.g. "key_1" and then
     * "key_2".
     */
    private int loadRequestSerialNum;// 广告加载请求序号

    public ULAdvVivoVideo(String advKey) {
        // The unique name joins the class name and ad key, so advKey "a1" gives
        // "ULAdvVivoVideo_a1".
        super(advKey, ULAdvManager.typeExp.video.name(), ULAdvVivoVideo.class.getSimpleName() + "_" + advKey);
        setStatisticsAdvertiser("ULVivoAdv");
    }

    /**
     * 初始化视频对象
     */
    @Override
    protected void initAdv() {
        // initAdv is reached from both receiveInitState and receiveSetVersion, so every
        // precondition is checked again here on each call.
        if (NorroViaManager.getGameActivity() == null) {
            return;
        }
        // 初始化状态未回调，直接返回
        if (!initState) {
            return;
        }
        // 已经创建过
        if (isInit) {
            return;
        }
        // Set before any work, so later calls to initAdv return early and never create a second
        // timeout helper or start a second preload.
        isInit = true;
        //打印详细日志
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat("initAdv", getArg()));

        //创建广告超时定时任务
        int advTimeOut = ULTool.getMergeJsonConfigInt("i_sdk_adv_vivo_video_timeout", 0);
        // The timeout comes from the merged config and falls back to 0 when the key is absent.
        timeOut = new ULAdvTimeOut(advTimeOut, this);

        //加载广告
        preLoadAdv();
    }

    @Override
    public void onDisposeModule() {
        // Only the ad reference is dropped; the timeout helper and the flags are left as they are.
        vivoVideoAd = null;
    }

    /**
     * 加载广告
     */
    @Override
    protected void loadAdv() {
        // 打印详细日志
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "loadAdv", getArg()));

        AdParams.Builder builder = new AdParams.Builder(getArg());
        // Every load replaces vivoVideoAd with a new instance, so listeners from an earlier
        // instance still write to the same shared fields.
        vivoVideoAd = new UnifiedVivoRewardVideoAd(NorroViaManager.getGameActivity(), builder.build(), new UnifiedVivoRewardVideoAdListener() {
            @Override
            public void onAdReady() {
                ULLog.i(TAG, "onAdReady: ");
                //打印详细日志
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "loadAdv", "onAdReady", getArg()));
                // State 1 is the only state in which showAdv goes on to call showAd; it is also
                // what onVideoError checks.
                setPreLoadState(1);

                ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
                //超时任务完成
                timeOut.destroyTimeOutTask(getAdvKey() + "_" + loadRequestSerialNum);
            }

            @Override
            public void onAdFailed(VivoAdError error) {
                String errorMsg = "未知错误";
                if (error != null) {
                    errorMsg = error.toString();
                }
                ULLog.e(TAG, "onAdFailed:" + errorMsg);
                //打印详细日志
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "loadAdv", "onAdFailed", errorMsg, getArg()));
                // Kept so that a later showAdv in state 3 reports this same message to the game.
                onLoadFailMsg = errorMsg;
                ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), errorMsg);
                setPreLoadState(3);
                ULAdvManager.addAdvFailCount(getAdvKey());
                //超时任务完成
                timeOut.destroyTimeOutTask(getAdvKey() + "_" + loadRequestSerialNum);
                // The retry starts only after the state, the fail count and the timeout cancel
                // have been updated.
                reLoadAdv();
            }

            @Override
            public void onAdShow() {
                ULLog.i(TAG, "onAdShow: ");
                //打印详细日志
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "loadAdv", "onAdShow", getArg()));
                // Background sound is paused on show and resumed in onAdClose.
                ULAdvManager.pauseSound();
                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
            }

            @Override
            public void onAdClose() {
                ULLog.i(TAG, "onAdClose: ");
                //打印详细日志
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "loadAdv", "onAdClose", getArg()));
                if (!closed) {
                    closed = true;
                    ULAdvManager.resumeSound();
                    setOpened(false);
                    // A close without reward verification or video completion is reported as a
                    // play failure rather than a success.
                    if (!completed) {
                        ULAdvManager.onAdvObjectLifeCycleFail(getAdvKey(), ULAdvManager.ADV_VIDEO_PLAY_FAIL_MSG, getShowData());
                    } else {
                        ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null, getShowData());
                        //视频统计
                        statisticVideoPlayComplete();
                    }
                    ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
                    // Preloading right after close makes an ad ready for the next showAdv without
                    // the caller asking.
                    preLoadAdv();
                }
            }

            @Override
            public void onAdClick() {
                ULLog.i(TAG, "onAdClick");
                //打印详细日志
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdClick", getArg()));
                if (!clicked) {
                    clicked = true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null, getShowData());
                }
            }

            @Override
            public void onRewardVerify() {
                ULLog.i(TAG, "onRewardVerify: ");
                //打印详细日志
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "loadAdv", "onRewardVerify", getArg()));
                // Reward verification counts as completion in the same way as onVideoCompletion,
                // so either one is enough for a success report.
                completed = true;
            }
        });
        //设置视频播放监听
        vivoVideoAd.setMediaListener(new MediaListener() {
            @Override
            public void onVideoStart() {
                ULLog.i(TAG, "onVideoStart");
                //打印详细日志
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onVideoStart", getArg()));
                //视频接管统计
                statisticVideoPlayStart();
            }

            @Override
            public void onVideoPause() {
                ULLog.i(TAG, "onVideoPause");
                //打印详细日志
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onVideoPause", getArg()));
            }

            @Override
            public void onVideoPlay() {
                ULLog.i(TAG, "onVideoPlay");
                //打印详细日志
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onVideoPlay", getArg()));
                ULAdvManager.pauseSound();//暂停背景音乐
            }

            @Override
            public void onVideoError(VivoAdError error) {
                String errorMsg = "未知错误";
                if (error != null) {
                    errorMsg = error.toString();
                }
                ULLog.e(TAG, "onVideoError:" + errorMsg);
                //打印详细日志
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onVideoError", getArg(), errorMsg));

                onLoadFailMsg = errorMsg;
                completed = false;
                // In state 1 the error is treated as a failed show and reported to the game; in
                // any other state it only adds to the load fail count.
                if (getPreLoadState() == 1) {
                    setOpened(false);
                    //旧回调
                    dispatchFailMsgToMc("eventShowVivoAdvCallBack", errorMsg);
                    //广告回调:展示失败
                    advSkip(getShowData(), errorMsg);
                } else {
                    ULAdvManager.addAdvFailCount(getAdvKey());
                }
                // The state is set to 3 whichever branch ran, so a showAdv before the reload
                // finishes reports this error message.
                setPreLoadState(3);
                reLoadAdv();
            }

            @Override
            public void onVideoCompletion() {
                ULLog.i(TAG, "onVideoCompletion");
                //打印详细日志
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onVideoCompletion", getArg()));
                completed = true;
            }

            @Override
            public void onVideoCached() {
                // Only logs; the record reuses the onVideoCompletion label, so both events look
                // the same in the detailed log.
                ULLog.i(TAG, "onVideoCached");
                //打印详细日志
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onVideoCompletion", getArg()));
            }
        });

        vivoVideoAd.loadAd();
        //超时任务开始
        loadRequestSerialNum++;
        // The serial is incremented after loadAd, and the callbacks read the field when they run,
        // so they cancel the task armed here unless a newer load has started.
        timeOut.createTimeOutTask(getAdvKey() + "_" + loadRequestSerialNum);
    }

    /**
     * 展示广告
     */
    @Override
    public void showAdv(JsonObject jsData) {
        // 初始状态未回调，直接返回
        if (!isInit) {
            // The game gets both the legacy event and the new advSkip callback, so a failed show
            // is always answered.
            String errorMsg = "广告对象还未创建，初始化还未完成,无法展示广告";
            ULLog.e(TAG, errorMsg);
            //旧回调
            dispatchFailMsgToMc("eventShowVivoAdvCallBack", errorMsg);
            //广告回调:展示失败
            advSkip(jsData, "adv not init");
            return;
        }
        //是否正在加载广告
        if (preLoadState == 2) {
            // State 2 means a load is in flight, so the show is skipped with a fixed "adv is
            // loading" reason.
            String errorMsg = "广告未加载就绪,直接跳过当前广告展示";
            ULLog.e(TAG, errorMsg);
            //旧回调
            dispatchFailMsgToMc("eventShowVivoAdvCallBack", "adv is loading");
            //广告回调:展示失败
            advSkip(jsData, "adv is loading");
            return;
        }
        //广告加载失败
        if (preLoadState == 3) {
            // State 3 means the last load or play failed, so the show is skipped with the stored
            // failure message.
            String errorMsg = "广告未加载就绪,直接跳过当前广告展示";
            ULLog.e(TAG, errorMsg);
            //旧回调
            dispatchFailMsgToMc("eventShowVivoAdvCallBack", onLoadFailMsg);
            //广告回调:展示失败
            advSkip(jsData, onLoadFailMsg);
            return;
        }
        //打印详细日志
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getArg()));
        //展示广告
        setShowData(jsData);
        // The show data and flags are set before showAd, so every listener callback for this show
        // reads the new values.
        setOpened(true);
        clicked = false;
        completed = false;
        closed = false;
        vivoVideoAd.showAd(NorroViaManager.getGameActivity());
    }

    @Override
    public void closeAdv(JsonValue jsData) {

    }

    @Override
    public void onInitModule() {

    }

    /**
     * 广告初始化状态确认
     *
     * @param state 初始化状态
     */
    @Override
    public void receiveInitState(boolean state) {
        // A false state is still stored, which makes initAdv return early until a true state
        // arrives.
        initState = state;
        if (state) {
            initAdv();
        }
    }

    /**
     * Has no effect unless a true init state has already been received.
     */
    @Override
    protected void receiveSetVersion() {
        //初始化广告
        initAdv();
    }

    @Override
    protected void receiveMainActivityCreate() {
        // Hardware acceleration is turned on for the game window when the main activity is
        // created.
        NorroViaManager.getGameActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    /**
     * 超时回调
     */
    @Override
    public void onAdTimeOut() {
        //预加载下一个广告
        preLoadAdv();
    }

    /**
     * 主模块类名
     */
    @Override
    public String getMainClassName() {
        // Links this object to the main vivo ad module by that module's simple class name.
        return ULAdvVivo.class.getSimpleName();
    }

    @Override
    public String onJsonAPI(String jsonString) {
        // No JSON API is handled here, so callers always get null.
        return null;
    }

    @Override
    public String onJsonRpcCall(String jsonString) {
        // No RPC calls are handled here, so callers always get null.
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject jsData) {
        // No channel info is provided here, so callers always get null.
        return null;
    }
}
