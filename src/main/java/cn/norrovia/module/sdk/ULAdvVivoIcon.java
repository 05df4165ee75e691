/*
 * Shows a vivo floating icon ad, optionally at a position given as screen fractions. initAdv
 * builds one listener that every ad object shares; showAdv checks for an activity and the init
 * state, converts the optional layout into pixel coordinates, destroys any earlier ad and starts a
 * new load with loading set. onAdReady shows the ad at the stored position and resets it.
 * onAdFailed and closeAdv clear loading, and closeAdv also destroys the ad and drops it. showAdv
 * passes floatIconListener to the new ad, so initAdv must have run first, which receiveInitState
 * does when init succeeds.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.icon.UnifiedVivoFloatIconAd;
import com.vivo.mobilead.unified.icon.UnifiedVivoFloatIconAdListener;

/**
 * icon广告
 */
public class ULAdvVivoIcon extends ULAdvObjectBase {
    private static final String TAG = ULAdvVivoIcon.class.getSimpleName();
    // 是否已经触发点击回调
    private boolean clicked = false;
    /**
     * True from loadAd until ready or failure, so that closeAdv can report a load that was cut
     * short as a failure.
     */
    private boolean loading = false;
    // icon广告
    private UnifiedVivoFloatIconAd floatIconAd;
    // icon广告监听
    private UnifiedVivoFloatIconAdListener floatIconListener;
    /**
     * Each coordinate is -1 unless the last showAdv gave a valid layout fraction for that axis.
     */
    private int posX = -1;
    private int posY = -1;

    public ULAdvVivoIcon(String arg) {
        // The key name is "ULAdvVivoIcon_" plus arg, so arg "9" gives "ULAdvVivoIcon_9"; the
        // object registers under the icon type.
        super(arg, ULAdvManager.typeExp.icon.name(), String.format("%s%s%s", ULAdvVivoIcon.class.getSimpleName(), "_", arg));
        //统计对象名
        setStatisticsAdvertiser("ULVivoAdv");
    }

    @Override
    protected void initAdv() {
        // This single listener is passed to every ad object that showAdv creates, so its callbacks
        // read whichever show data, position and ad field are current.
        floatIconListener = new UnifiedVivoFloatIconAdListener() {

            @Override
            public void onAdShow() {
                ULLog.i(TAG, "onAdShow");
                setOpened(true);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onAdShow", getArg()));
                //统计调用
                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(),"展示广告成功",getShowData());
                ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(),"展示广告成功",null,getShowData());

            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                // A null error keeps the default message; any other error is turned into its
                // toString text.
                String msg = "未知错误";
                if (vivoAdError != null) {
                    msg = vivoAdError.toString();
                }

                loading = false;
                ULLog.e(TAG, "onAdFailed:" + msg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onAdFailed", getArg(), msg));
                // Keeps the failure text in onLoadFailMsg after loading is cleared, then reports
                // skip, fail count and request failure.
                onLoadFailMsg = msg;
                // 广告为假
                setOpened(false);
                // 如果有失败回调需要回调
                dispatchFailMsgToMc("eventShowVivoAdvCallBack", msg);
                //跳过流程
                advSkip(getShowData(), msg);
                ULAdvManager.addAdvFailCount(getAdvKey());
                ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(),msg);
            }

            @Override
            public void onAdReady() {
                ULLog.i(TAG, "onAdReady");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onAdReady", getArg()));
                ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
                loading = false;
                // floatIconAd is null if closeAdv ran while loading, so a late ready callback
                // shows nothing.
                if (floatIconAd != null) {
                    floatIconAd.showAd(NorroViaManager.getGameActivity(), posX, posY);
                }
                // The position is reset after use because showAdv only sets it when a layout is
                // given, so a later show without layout does not reuse old coordinates.
                posX = -1;
                posY = -1;
            }

            @Override
            public void onAdClick() {
                ULLog.i(TAG, "onAdClick");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onAdClick", getArg()));
                // The click is reported at most once per show, because showAdv resets clicked.
                if (!clicked) {
                    clicked = true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null, getShowData());
                }
            }

            @Override
            public void onAdClose() {
                ULLog.i(TAG, "onAdClose");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onAdClose", getArg()));
                setOpened(false);
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(),getShowData());
            }
        };

        // 设置预加载状态
        setPreLoadState(1);
    }

    @Override
    protected void loadAdv() {// icon广告在showAdv中加载
    }

    @Override
    protected void receiveMainActivityCreate() {
    }

    @Override
    protected void receiveSetVersion() {
        initAdv();
    }

    @Override
    public String getMainClassName() {
        return ULAdvVivo.class.getSimpleName();
    }

    @Override
    public void showAdv(final JsonObject showData) {
        final Activity activity = NorroViaManager.getGameActivity();
        if (activity == null) {
            ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "主activity未创建，无法展示icon广告", getArg()));
            ULLog.e(TAG, "主activity未创建，无法展示插屏广告");
            ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), "主activity未创建，无法展示icon广告", showData);
            return;
        }
        if (!initState) {
            ULLog.e(TAG, "sdk未初始化，或初始化失败");
            ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), "sdk未初始化，或初始化失败", showData);
            return;
        }
        ULAdvManager.onAdvObjectLifeCycleRequest(getAdvKey());
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getArg()));
        // 重置点击标记
        clicked = false;
        // 缓存要展示的数据
        setShowData(showData);
        setOpened(true);
        // x and y are fractions, and y is measured from the bottom. On a 1080x1920 screen, x 0.25
        // gives posX 270 and y 0.2 gives posY (int)(1920*0.8) = 1536. A fraction outside 0 to 1
        // sets only that axis to -1, and a missing value counts as 0.
        JsonObject layout = ULTool.GetJsonValObject(showData, "layout", null);
        if (layout != null) {
            float xPer = ULTool.asFloat(layout.get("x"), 0f);
            float yPer = ULTool.asFloat(layout.get("y"), 0f);
            int screenWidth = ULTool.getScreenWidth(NorroViaManager.getGameActivity());
            int screenHeight = ULTool.getScreenHeight(NorroViaManager.getGameActivity());
            if (xPer > 1 || xPer < 0) {
                posX = -1;
            } else {
                posX = (int) (screenWidth * xPer);
            }
            if (yPer > 1f || yPer < 0f) {
                posY = -1;
            } else {
                posY = (int) (screenHeight * (1f - yPer));
            }
        }
        // The ad parameters carry only the ad id.
        AdParams adParams = new AdParams.Builder(getArg()).build();
        // A new ad replaces any earlier one, which is destroyed first.
        if (floatIconAd != null) {
            floatIconAd.destroy();
        }
        floatIconAd = new UnifiedVivoFloatIconAd(activity, adParams, floatIconListener);
        // loading is set before loadAd, so a callback that arrives during the call still clears
        // it.
        loading = true;
        floatIconAd.loadAd();
    }

    @Override
    public void closeAdv(JsonValue args) {
        // Destroys and drops the ad and clears the open state. A load still running is reported as
        // failed before the close report, and the result code 1 is then returned to the caller;
        // args must be a JSON object because asObject throws for any other value.
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "closeAdv", getArg()));
        if (floatIconAd != null) {
            floatIconAd.destroy();
            floatIconAd = null;
        }
        setOpened(false);
        if(loading){
            ULAdvManager.onAdvObjectLifeCycleFail(getAdvKey(),"广告加载过程中被关闭",getShowData());
            loading = false;
        }
        ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(),args.asObject());
        ULAdvManager.responseCloseAdvResult(args, 1, "关闭广告");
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
        // showAdv reads initState to decide whether to load; only a successful init builds the
        // listener.
        initState = success;
        if (success) {
            initAdv();
        }
    }

    @Override
    public void onDisposeModule() {
        // Dropping the ad here as well means a ready callback arriving later shows nothing.
        if (floatIconAd != null) {
            floatIconAd.destroy();
            floatIconAd = null;
        }
    }

}
