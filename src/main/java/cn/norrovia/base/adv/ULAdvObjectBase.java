package cn.norrovia.base.adv;

import android.os.Handler;
import android.os.Looper;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.ULModuleBase;
import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * One ad position (an entry of adv_list, e.g. ULAdvVivoBanner_ban01).
 * preLoadState: 0 none, 1 ready, 2 loading, 3 last load failed.
 */
public abstract class ULAdvObjectBase extends ULModuleBase {
    private static final String TAG = "ULAdvObjectBase";
    /** Delay before a failed load is tried again. */
    private static final long RELOAD_DELAY_MS = 10 * 1000L;
    /** No more reloads once a key failed this often. */
    private static final int MAX_FAIL_COUNT = 3;

    /** Whether the ad SDK initialized. */
    protected boolean initState = false;
    /**
     * preLoadAdv sets 2. Ad objects move it to 1 or 3 through setPreLoadState.
     */
    protected int preLoadState = 0;
    /** Run-once guard of initAdv. */
    protected boolean isInit = false;
    /** Last load error. */
    protected String onLoadFailMsg = "";

    private final String arg;
    private final String advType;
    private final String advKey;
    private JsonObject showData;
    private boolean opened = false;
    private String statisticsAdvertiser = "";
    private String statisticsType = "";
    /**
     * The handler is bound to the main looper, so reloadTask runs on the main thread whichever
     * thread called reLoadAdv.
     */
    private final Handler reloadHandler = new Handler(Looper.getMainLooper());
    private final Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            // The count is checked again when the task runs, since more failures may be counted
            // during the 10 s wait.
            if (ULAdvManager.getAdvFailCount(advKey) < MAX_FAIL_COUNT) {
                preLoadAdv();
            }
        }
    };

    /**
     * @param arg     the ad position id (the part after '_' in adv_list)
     * @param advType a ULAdvManager.typeExp name
     * @param advKey  SimpleClassName_arg
     */
    public ULAdvObjectBase(String arg, String advType, String advKey) {
        this.arg = arg;
        this.advType = advType;
        this.advKey = advKey;
    }

    // ---- what each ad object provides ----

    protected abstract void loadAdv();

    protected abstract void initAdv();

    /** Simple name of the ad module class this object belongs to (e.g. ULAdvVivo). */
    public abstract String getMainClassName();

    /** The game sent /c/setVersion. */
    protected abstract void receiveSetVersion();

    /** The game activity was created. */
    protected abstract void receiveMainActivityCreate();

    public abstract void showAdv(JsonObject showData);

    public abstract void receiveInitState(boolean state);

    public abstract void closeAdv(JsonValue data);

    // ---- shared behaviour ----

    /** Init result of the ad module, forwarded to receiveInitState. */
    public void receiveMainClassInitState(boolean state) {
        // This only forwards. initState is left to receiveInitState.
        receiveInitState(state);
    }

    /** Marks the object as loading and loads. */
    protected void preLoadAdv() {
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "preLoadAdv", advKey));
        // The state is set before loadAdv, so a result reported synchronously inside loadAdv is
        // not overwritten with 2.
        preLoadState = 2;
        loadAdv();
    }

    /** Loads again after 10 s while this key failed fewer than 3 times. */
    protected void reLoadAdv() {
        int failCount = ULAdvManager.getAdvFailCount(advKey);
        // The count is only reset by ULAdvManager.init. With 3 failures counted, this key loads
        // again only through an explicit preLoadAdv.
        if (failCount >= MAX_FAIL_COUNT) {
            ULLog.i(TAG, "reLoadAdv: " + advKey + " failed " + failCount + " times, no more reload");
            ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "reLoadAdv", advKey, "stop", String.valueOf(failCount)));
            return;
        }
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "reLoadAdv", advKey, String.valueOf(failCount)));
        // one pending reload at a time
        reloadHandler.removeCallbacks(reloadTask);
        reloadHandler.postDelayed(reloadTask, RELOAD_DELAY_MS);
    }

    /** Reports that this show was skipped (not shown). */
    protected void advSkip(JsonObject showData, String msg) {
        // A null showData makes the manager use the data of this key's opened show.
        ULAdvManager.onAdvObjectLifeCycleSkip(advKey, msg, showData);
    }

    /** Sends a message to the module-check panel that listens to eventName. */
    protected void dispatchFailMsgToMc(String eventName, String msg) {
        ULEventDispatcher.getInstance().dispatchEventWith(eventName, msg);
    }

    // ---- statistics (to ULAdvRecord) ----

    protected void setStatisticsAdvertiser(String advertiser) {
        statisticsAdvertiser = advertiser;
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "statisticsAdvertiser", advKey, advertiser));
    }

    protected void setStatisticsType(String type) {
        statisticsType = type;
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "statisticsType", advKey, type));
    }

    protected void statisticVideoPlayStart() {
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "statistic", advKey,
                statisticsAdvertiser, getStatisticsType(), "videoPlayStart"));
    }

    protected void statisticVideoPlayComplete() {
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "statistic", advKey,
                statisticsAdvertiser, getStatisticsType(), "videoPlayComplete"));
    }

    /** The old type name when one was set, else the ad type. */
    private String getStatisticsType() {
        // An empty statisticsType falls back to advType. After setStatisticsType("interstitial"),
        // "interstitial" is used.
        return statisticsType.isEmpty() ? advType : statisticsType;
    }

    // ---- state ----

    public String getArg() {
        return arg;
    }

    public String getAdvType() {
        return advType;
    }

    public String getAdvKey() {
        return advKey;
    }

    protected void setPreLoadState(int state) {
        preLoadState = state;
    }

    protected int getPreLoadState() {
        return preLoadState;
    }

    protected void setShowData(JsonObject showData) {
        this.showData = showData;
    }

    protected JsonObject getShowData() {
        return showData;
    }

    protected void setOpened(boolean opened) {
        this.opened = opened;
    }

    protected boolean isOpened() {
        return opened;
    }
}
