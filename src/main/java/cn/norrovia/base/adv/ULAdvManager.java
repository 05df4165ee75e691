package cn.norrovia.base.adv;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.ULLog;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates the ad objects of config adv_list, routes /c/openAdv and /c/closeAdv to them,
 * and turns their lifecycle reports into answers to the game.
 */
public class ULAdvManager {
    private static final String TAG = "ULAdvManager";
    /** Package of the ad object classes named in adv_list. */
    private static final String ADV_PACKAGE = "cn.norrovia.module.sdk.";

    /** Message when a reward video was closed before the end. */
    public static final String ADV_VIDEO_PLAY_FAIL_MSG = "视频未完整观看，无法获得奖励";

    /** Ad types the game asks for. */
    public enum typeExp {
        banner, splash, icon, inter, interVideo, video
    }

    /** Older type names, used for statistics. */
    public enum oldTypeExp {
        interstitial, fullscreen
    }

    /** Ad objects by main class name (getMainClassName), in adv_list order. */
    public static final Map<String, ArrayList<ULAdvObjectBase>> mainName_2_advObjectList =
            new LinkedHashMap<String, ArrayList<ULAdvObjectBase>>();

    /** Ad objects by advKey, in adv_list order. */
    private static final Map<String, ULAdvObjectBase> advKey_2_advObject = new LinkedHashMap<String, ULAdvObjectBase>();
    /** Opened shows by advKey, oldest first. */
    private static final LinkedHashMap<String, ULAdvSlot> openingSlots = new LinkedHashMap<String, ULAdvSlot>();
    /**
     * Load failures per advKey. Only addAdvFailCount raises them and only init resets them, so
     * reLoadAdv stays stopped for a key until the next init.
     */
    private static final Map<String, Integer> failCounts = new HashMap<String, Integer>();
    /** Dispatcher our listeners are on (registered once per dispatcher). */
    private static ULEventDispatcher listenedDispatcher;

    private ULAdvManager() {
    }

    // ---- setup ----

    /** Creates the ad objects of config adv_list ("ClassName_arg") and listens to eventSetVersion. */
    public static void init() {
        // init can run again. It rebuilds every map from the config, while addListeners skips a
        // dispatcher it already listens to.
        advKey_2_advObject.clear();
        mainName_2_advObjectList.clear();
        openingSlots.clear();
        failCounts.clear();
        JsonValue list = ULConfig.getConfigJsonObject().get("adv_list");
        if (list == null) {
            ULLog.i(TAG, "init: no adv_list in config");
        } else {
            // asArray and asString throw on other JSON kinds. This is outside the per-entry catch
            // in createAdvObject.
            for (JsonValue item : list.asArray()) {
                createAdvObject(item.asString());
            }
        }
        ULLog.i(TAG, "init: ad objects " + advKey_2_advObject.keySet());
        addListeners();
    }

    private static void createAdvObject(String advName) {
        // The split is at the first '_': "ULAdvVivoBanner_ban01" gives class ULAdvVivoBanner and
        // arg "ban01", "A_b_c" gives "A" and "b_c", and a name with no '_' gets arg "".
        int index = advName.indexOf('_');
        String className = index >= 0 ? advName.substring(0, index) : advName;
        String arg = index >= 0 ? advName.substring(index + 1) : "";
        ULAdvObjectBase advObject;
        try {
            // The class needs a public (String) constructor. An unknown class, a class that is no
            // ULAdvObjectBase, or a throwing constructor all skip only this entry.
            advObject = (ULAdvObjectBase) Class.forName(ADV_PACKAGE + className).getConstructor(String.class).newInstance(arg);
        } catch (Exception e) {
            ULLog.e(TAG, "init: cannot create " + advName + ", skipped: " + e);
            return;
        }
        String advKey = advObject.getAdvKey();
        // The first entry with a key wins. A later duplicate is kept in neither map and gets no
        // events.
        if (advKey_2_advObject.containsKey(advKey)) {
            ULLog.e(TAG, "init: duplicate ad key " + advKey + ", skipped");
            return;
        }
        advKey_2_advObject.put(advKey, advObject);
        String mainName = advObject.getMainClassName();
        ArrayList<ULAdvObjectBase> objs = mainName_2_advObjectList.get(mainName);
        if (objs == null) {
            objs = new ArrayList<ULAdvObjectBase>();
            mainName_2_advObjectList.put(mainName, objs);
        }
        objs.add(advObject);
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "create", advKey, advObject.getAdvType(), mainName));
    }

    private static void addListeners() {
        ULEventDispatcher dispatcher = ULEventDispatcher.getInstance();
        // The check is on identity. A second init on the same dispatcher adds no second listener,
        // while a new dispatcher instance gets one.
        if (dispatcher == listenedDispatcher) {
            return;
        }
        listenedDispatcher = dispatcher;
        // propagation is not stopped: other modules listen to it too
        dispatcher.addEventListener("eventSetVersion", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                for (ULAdvObjectBase advObject : advKey_2_advObject.values()) {
                    advObject.receiveSetVersion();
                }
            }
        });
    }

    /** The game activity was created. */
    public static void onMainActivityCreate() {
        for (ULAdvObjectBase advObject : advKey_2_advObject.values()) {
            advObject.receiveMainActivityCreate();
        }
    }

    /** All ad objects in adv_list order. */
    public static Collection<ULAdvObjectBase> getAdvObjectList() {
        // This is a live view of the map, so a later init changes what callers hold.
        return advKey_2_advObject.values();
    }

    public static ULAdvObjectBase getAdvObjectByAdvKey(String advKey) {
        return advKey_2_advObject.get(advKey);
    }

    /** The opened show of this key; when none is open, a slot whose data is null. */
    public static ULAdvSlot getAdvSlotByOpeningAdvKey(String advKey) {
        ULAdvSlot slot = openingSlots.get(advKey);
        if (slot == null) {
            ULLog.e(TAG, "getAdvSlotByOpeningAdvKey: no opened show for " + advKey);
            // This fresh slot is not stored, and both its ad object and its data are null. Callers
            // must check getData() before use.
            return new ULAdvSlot(null, null);
        }
        return slot;
    }

    // ---- requests from the game ----

    /** /c/openAdv {type, userData}: shows the first ad object of that type. */
    public static boolean openAdv(JsonObject data) {
        // Only the first object of a type in adv_list order is ever shown by openAdv.
        String type = ULTool.GetJsonVal(data, "type", "");
        ULAdvObjectBase target = null;
        for (ULAdvObjectBase advObject : advKey_2_advObject.values()) {
            if (type.equals(advObject.getAdvType())) {
                target = advObject;
                break;
            }
        }
        if (target == null) {
            String msg = "没有该类型的广告: " + type;
            ULLog.e(TAG, "openAdv: " + msg);
            ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "openAdv", type, "no ad object"));
            sendAnswer("/c/openAdvResult", data, buildAnswer(0, msg, type, data));
            return false;
        }
        String advKey = target.getAdvKey();
        // advKey is set on a new object, so the game's data is left as it was.
        JsonObject showData = new JsonObject(data);
        showData.set("advKey", advKey);
        // the newest open of a key goes last
        openingSlots.remove(advKey);
        openingSlots.put(advKey, new ULAdvSlot(target, showData));
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "openAdv", type, advKey));
        // The slot is stored before showAdv, so reports sent during showAdv already find it.
        target.showAdv(showData);
        // true only means a show was started. The outcome reaches the game as openAdvResult.
        return true;
    }

    /** /c/closeAdv {type, userData}: the opened ad object of that type closes. */
    public static void closeAdv(JsonObject data) {
        String type = ULTool.GetJsonVal(data, "type", "");
        ULAdvSlot slot = null;
        // There is no break, so the last match wins: the most recently opened show of that type.
        for (ULAdvSlot s : openingSlots.values()) {
            if (type.equals(s.advObject.getAdvType())) {
                slot = s;
            }
        }
        if (slot == null) {
            ULLog.e(TAG, "closeAdv: no opened ad of type " + type);
            responseCloseAdvResult(data, 0, "没有已打开的该类型广告: " + type);
            return;
        }
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "closeAdv", type, slot.advObject.getAdvKey()));
        // The slot stays open here. It ends only when the ad object reports close, fail or skip.
        slot.advObject.closeAdv(data);
    }

    // ---- lifecycle reports of the ad objects ----

    public static void onAdvObjectLifeCycleRequest(String advKey) {
        record(advKey, "request");
    }

    public static void onAdvObjectLifeCycleRequestSuccess(String advKey) {
        record(advKey, "requestSuccess");
    }

    public static void onAdvObjectLifeCycleRequestFailed(String advKey, String msg) {
        record(advKey, "requestFailed", msg);
    }

    public static void onAdvObjectLifeCycleShow(String advKey, String msg, JsonObject showData) {
        // This is only recorded. The game hears of the show through onAdvObjectLifeCycleSuccess.
        record(advKey, "show", msg);
    }

    /** Shown: openAdvResult code 1. data (may be null) is the ad's own info. */
    public static void onAdvObjectLifeCycleSuccess(String advKey, String msg, JsonObject data, JsonObject showData) {
        record(advKey, "success", msg);
        JsonObject request = resolveShowData(advKey, showData);
        sendAnswer("/c/openAdvResult", request, buildAnswer(1, msg, typeOf(advKey, request), request));
    }

    /** Clicked: clickAdvResult code 1. */
    public static void onAdvObjectLifeCycleClick(String advKey, String msg, JsonObject data, JsonObject showData) {
        record(advKey, "click", msg);
        JsonObject request = resolveShowData(advKey, showData);
        sendAnswer("/c/clickAdvResult", request, buildAnswer(1, msg, typeOf(advKey, request), request));
    }

    /** Failed while showing: openAdvResult code 0, the show ends. */
    public static void onAdvObjectLifeCycleFail(String advKey, String msg, JsonObject showData) {
        endWithoutShow(advKey, "fail", msg, showData);
    }

    /** Skipped (not shown): openAdvResult code 0, the show ends. */
    public static void onAdvObjectLifeCycleSkip(String advKey, String msg, JsonObject showData) {
        endWithoutShow(advKey, "skip", msg, showData);
    }

    /** Closed: the show ends. */
    public static void onAdvObjectLifeCycleClose(String advKey, JsonObject showData) {
        record(advKey, "close");
        endSlot(advKey, showData);
    }

    public static void addAdvFailCount(String advKey) {
        // A key never counted starts at 0, so its first failure stores 1.
        int count = getAdvFailCount(advKey) + 1;
        failCounts.put(advKey, count);
        record(advKey, "failCount", String.valueOf(count));
    }

    /** Load failures counted for this key (ULAdvObjectBase.reLoadAdv). */
    static int getAdvFailCount(String advKey) {
        Integer count = failCounts.get(advKey);
        return count == null ? 0 : count;
    }

    private static void endWithoutShow(String advKey, String what, String msg, JsonObject showData) {
        record(advKey, what, msg);
        // Resolve before endSlot. endSlot removes the slot, and a report without showData would
        // then lose the opened request and its userData.
        JsonObject request = resolveShowData(advKey, showData);
        endSlot(advKey, showData);
        sendAnswer("/c/openAdvResult", request, buildAnswer(0, msg, typeOf(advKey, request), request));
        ULAdvObjectBase advObject = getAdvObjectByAdvKey(advKey);
        // Unknown keys are skipped here. Only a splash ad lets the splash screen move on.
        if (advObject != null && typeExp.splash.name().equals(advObject.getAdvType())) {
            // no splash ad to wait for: go on to the game
            ULSplashActivity.calcCanJump(true);
        }
    }

    /** Ends the opened show of advKey, unless the report is about a module-check show of it. */
    private static void endSlot(String advKey, JsonObject showData) {
        ULAdvSlot slot = openingSlots.get(advKey);
        if (slot == null) {
            return;
        }
        // The comparison is by identity. The slot survives only a report whose own, different show
        // data is silent, so a module-check show does not end the game's open show of the same
        // key.
        if (showData != null && showData != slot.getData() && isSilent(showData)) {
            return;
        }
        openingSlots.remove(advKey);
    }

    // ---- answers the ad objects send directly ----

    /** closeAdvResult {code, msg, type, userData}; data is the close request. */
    public static void responseCloseAdvResult(JsonValue data, int code, String msg) {
        // Null or non-object data is handled as no request, so the answer's type is "".
        JsonObject request = data != null && data.isObject() ? data.asObject() : null;
        sendAnswer("/c/closeAdvResult", request, buildAnswer(code, msg, ULTool.GetJsonVal(request, "type", ""), request));
    }

    /** openNativeAdvResult {code, msg, type, data, userData}. */
    public static void responseOpenNativeAdvResult(JsonObject showData, String advType, int code, String msg, JsonObject data) {
        JsonObject answer = buildAnswer(code, msg, advType, showData);
        // data is set after buildAnswer, so it comes last in the answer. It must not be null,
        // since JsonObject.set rejects a null JsonValue.
        answer.set("data", data);
        sendAnswer("/c/openNativeAdvResult", showData, answer);
    }

    /** clickNativeAdvResult {code, msg, type, userData}. */
    public static void responseClickNativeAdvResult(JsonObject showData, int code, String msg) {
        // The advKey that openAdv put into showData picks the fallback type.
        sendAnswer("/c/clickNativeAdvResult", showData, buildAnswer(code, msg, typeOf(ULTool.GetJsonVal(showData, "advKey", ""), showData), showData));
    }

    /** An ad with sound starts: the game mutes. */
    public static void pauseSound() {
        NorroViaManager.JsonRpcCall("/c/pauseSound", new JsonObject());
    }

    /** The ad with sound ended: the game unmutes. */
    public static void resumeSound() {
        NorroViaManager.JsonRpcCall("/c/resumeSound", new JsonObject());
    }

    // ---- helpers ----

    private static JsonObject buildAnswer(int code, String msg, String type, JsonObject request) {
        JsonObject answer = new JsonObject();
        answer.set("code", code);
        // A null msg is sent as "".
        answer.set("msg", msg != null ? msg : "");
        answer.set("type", type);
        answer.set("userData", ULTool.getMemberOrEmpty(request, "userData"));
        return answer;
    }

    /** Sends the answer unless the request came from a module-check panel. */
    private static void sendAnswer(String cmd, JsonObject request, JsonObject answer) {
        // Silent answers are only logged. The game never receives them.
        if (isSilent(request)) {
            ULLog.i(TAG, "not sent (module check): " + cmd + " " + answer);
            return;
        }
        NorroViaManager.JsonRpcCall(cmd, answer);
    }

    /** isModuleCheck:true or isStopDispatch:true. */
    private static boolean isSilent(JsonObject request) {
        // Either flag alone silences the answer.
        return ULTool.GetJsonValBoolean(request, "isModuleCheck", false) || ULTool.GetJsonValBoolean(request, "isStopDispatch", false);
    }

    /** The report's show data, else the data of the opened show of advKey. */
    private static JsonObject resolveShowData(String advKey, JsonObject showData) {
        // The report's own data wins over the opened slot, so a module-check show answers with its
        // own request.
        if (showData != null) {
            return showData;
        }
        ULAdvSlot slot = openingSlots.get(advKey);
        return slot != null ? slot.getData() : null;
    }

    /** Type of the request, else the type of the ad object. */
    private static String typeOf(String advKey, JsonObject request) {
        String type = ULTool.GetJsonVal(request, "type", "");
        // A missing or empty type falls back to the ad object's type. An unknown advKey leaves it
        // "".
        if (type.isEmpty()) {
            ULAdvObjectBase advObject = getAdvObjectByAdvKey(advKey);
            if (advObject != null) {
                type = advObject.getAdvType();
            }
        }
        return type;
    }

    private static void record(String advKey, String... steps) {
        // The parts are TAG, advKey, then the steps. record("k1", "requestFailed", "no fill")
        // gives "ULAdvManager | k1 | requestFailed | no fill".
        String[] parts = new String[steps.length + 2];
        parts[0] = TAG;
        parts[1] = advKey;
        System.arraycopy(steps, 0, parts, 2, steps.length);
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(parts));
    }

    // ---- opened shows ----

    /** An opened show: the ad object and its open request (with advKey); it is its own opening info. */
    public static class ULAdvSlot {
        /**
         * This is package-visible so ULAdvManager's loops can read it. It is null in a slot made
         * for a key with no opened show.
         */
        final ULAdvObjectBase advObject;
        private final JsonObject data;

        ULAdvSlot(ULAdvObjectBase advObject, JsonObject data) {
            this.advObject = advObject;
            this.data = data;
        }

        public ULAdvSlot getOpeningInfo() {
            return this;
        }

        public JsonObject getData() {
            return data;
        }
    }
}
