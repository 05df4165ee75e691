package cn.norrovia.base.adv;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.ULLog;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.launch.ULSplashActivity;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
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

    private static final List<ULAdvObjectBase> advObjectList = new ArrayList<ULAdvObjectBase>();
    private static final Map<String, ULAdvObjectBase> advKey_2_advObject = new HashMap<String, ULAdvObjectBase>();
    /** Opened shows by advKey, oldest first. */
    private static final LinkedHashMap<String, ULAdvSlot> openingSlots = new LinkedHashMap<String, ULAdvSlot>();
    private static final Map<String, Integer> failCounts = new HashMap<String, Integer>();
    /** Dispatcher our listeners are on (registered once per dispatcher). */
    private static ULEventDispatcher listenedDispatcher;

    private ULAdvManager() {
    }

    // ---- setup ----

    /** Creates the ad objects of config adv_list ("ClassName_arg") and listens to eventSetVersion. */
    public static void init() {
        advObjectList.clear();
        advKey_2_advObject.clear();
        mainName_2_advObjectList.clear();
        openingSlots.clear();
        failCounts.clear();
        JsonObject config = ULConfig.getConfigJsonObject();
        JsonValue list = config != null ? config.get("adv_list") : null;
        if (list == null || !list.isArray()) {
            ULLog.i(TAG, "init: no adv_list in config");
        } else {
            for (JsonValue item : list.asArray()) {
                if (item == null || !item.isString()) {
                    ULLog.e(TAG, "init: adv_list entry is not a string: " + item);
                    continue;
                }
                createAdvObject(item.asString());
            }
        }
        ULLog.i(TAG, "init: ad objects " + advKey_2_advObject.keySet());
        addListeners();
    }

    private static void createAdvObject(String advName) {
        int index = advName.indexOf('_');
        String className = index >= 0 ? advName.substring(0, index) : advName;
        String arg = index >= 0 ? advName.substring(index + 1) : "";
        ULAdvObjectBase advObject;
        try {
            Class<?> cls = Class.forName(ADV_PACKAGE + className);
            Object created = cls.getConstructor(String.class).newInstance(arg);
            if (!(created instanceof ULAdvObjectBase)) {
                ULLog.e(TAG, "init: " + className + " is not an ad object, skipped");
                return;
            }
            advObject = (ULAdvObjectBase) created;
        } catch (ClassNotFoundException e) {
            ULLog.e(TAG, "init: no ad class " + className + " for " + advName + ", skipped");
            return;
        } catch (InvocationTargetException e) {
            ULLog.e(TAG, "init: creating " + advName + " failed: " + e.getCause());
            return;
        } catch (ReflectiveOperationException e) {
            ULLog.e(TAG, "init: cannot create " + advName + ": " + e);
            return;
        }
        String advKey = advObject.getAdvKey();
        if (advKey_2_advObject.containsKey(advKey)) {
            ULLog.e(TAG, "init: duplicate ad key " + advKey + ", skipped");
            return;
        }
        advObjectList.add(advObject);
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
        if (dispatcher == listenedDispatcher) {
            return;
        }
        listenedDispatcher = dispatcher;
        // propagation is not stopped: other modules listen to it too
        dispatcher.addEventListener("eventSetVersion", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                for (ULAdvObjectBase advObject : new ArrayList<ULAdvObjectBase>(advObjectList)) {
                    advObject.receiveSetVersion();
                }
            }
        });
    }

    /** The game activity was created. */
    public static void onMainActivityCreate() {
        for (ULAdvObjectBase advObject : new ArrayList<ULAdvObjectBase>(advObjectList)) {
            advObject.receiveMainActivityCreate();
        }
    }

    /** All ad objects in adv_list order. */
    public static List<ULAdvObjectBase> getAdvObjectList() {
        return Collections.unmodifiableList(new ArrayList<ULAdvObjectBase>(advObjectList));
    }

    public static ULAdvObjectBase getAdvObjectByAdvKey(String advKey) {
        return advKey_2_advObject.get(advKey);
    }

    /** The opened show of this key; when none is open, a slot whose data is null. */
    public static ULAdvSlot getAdvSlotByOpeningAdvKey(String advKey) {
        ULAdvSlot slot = openingSlots.get(advKey);
        if (slot == null) {
            ULLog.e(TAG, "getAdvSlotByOpeningAdvKey: no opened show for " + advKey);
            return new ULAdvSlot(advKey, getAdvObjectByAdvKey(advKey), new ULAdvOpeningInfo(null));
        }
        return slot;
    }

    // ---- requests from the game ----

    /** /c/openAdv {type, userData}: shows the first ad object of that type. */
    public static boolean openAdv(JsonObject data) {
        String type = getString(data, "type");
        ULAdvObjectBase target = null;
        for (ULAdvObjectBase advObject : advObjectList) {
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
        JsonObject showData = data != null ? new JsonObject(data) : new JsonObject();
        showData.set("advKey", advKey);
        // the newest open of a key goes last
        openingSlots.remove(advKey);
        openingSlots.put(advKey, new ULAdvSlot(advKey, target, new ULAdvOpeningInfo(showData)));
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "openAdv", type, advKey));
        target.showAdv(showData);
        return true;
    }

    /** /c/closeAdv {type, userData}: the opened ad object of that type closes. */
    public static void closeAdv(JsonObject data) {
        String type = getString(data, "type");
        ULAdvSlot slot = null;
        for (ULAdvSlot s : openingSlots.values()) {
            if (s.getAdvObject() != null && type.equals(s.getAdvObject().getAdvType())) {
                slot = s;
            }
        }
        if (slot == null) {
            ULLog.e(TAG, "closeAdv: no opened ad of type " + type);
            responseCloseAdvResult(data, 0, "没有已打开的该类型广告: " + type);
            return;
        }
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "closeAdv", type, slot.getAdvKey()));
        slot.getAdvObject().closeAdv(data != null ? data : new JsonObject());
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
        JsonObject request = resolveShowData(advKey, showData);
        endSlot(advKey, showData);
        sendAnswer("/c/openAdvResult", request, buildAnswer(0, msg, typeOf(advKey, request), request));
        ULAdvObjectBase advObject = getAdvObjectByAdvKey(advKey);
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
        if (showData != null && showData != slot.getOpeningInfo().getData() && isSilent(showData)) {
            return;
        }
        openingSlots.remove(advKey);
    }

    // ---- answers the ad objects send directly ----

    /** closeAdvResult {code, msg, type, userData}; data is the close request. */
    public static void responseCloseAdvResult(JsonValue data, int code, String msg) {
        JsonObject request = data != null && data.isObject() ? data.asObject() : null;
        sendAnswer("/c/closeAdvResult", request, buildAnswer(code, msg, getString(request, "type"), request));
    }

    /** openNativeAdvResult {code, msg, type, data, userData}. */
    public static void responseOpenNativeAdvResult(JsonObject showData, String advType, int code, String msg, JsonObject data) {
        JsonObject answer = buildAnswer(code, msg, advType, showData);
        answer.set("data", data != null ? data : new JsonObject());
        sendAnswer("/c/openNativeAdvResult", showData, answer);
    }

    /** clickNativeAdvResult {code, msg, type, userData}. */
    public static void responseClickNativeAdvResult(JsonObject showData, int code, String msg) {
        sendAnswer("/c/clickNativeAdvResult", showData, buildAnswer(code, msg, typeOf(getString(showData, "advKey"), showData), showData));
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
        answer.set("msg", msg != null ? msg : "");
        answer.set("type", type != null ? type : "");
        JsonValue userData = request != null ? request.get("userData") : null;
        if (userData != null) {
            answer.set("userData", userData);
        } else {
            answer.set("userData", "");
        }
        return answer;
    }

    /** Sends the answer unless the request came from a module-check panel. */
    private static void sendAnswer(String cmd, JsonObject request, JsonObject answer) {
        if (isSilent(request)) {
            ULLog.i(TAG, "not sent (module check): " + cmd + " " + answer);
            return;
        }
        NorroViaManager.JsonRpcCall(cmd, answer);
    }

    /** isModuleCheck:true or isStopDispatch:true. */
    private static boolean isSilent(JsonObject request) {
        return request != null && (isTrue(request.get("isModuleCheck")) || isTrue(request.get("isStopDispatch")));
    }

    private static boolean isTrue(JsonValue value) {
        return value != null && (value.isTrue() || (value.isString() && "true".equals(value.asString())));
    }

    /** The report's show data, else the data of the opened show of advKey. */
    private static JsonObject resolveShowData(String advKey, JsonObject showData) {
        if (showData != null) {
            return showData;
        }
        ULAdvSlot slot = openingSlots.get(advKey);
        return slot != null ? slot.getOpeningInfo().getData() : null;
    }

    /** Type of the request, else the type of the ad object. */
    private static String typeOf(String advKey, JsonObject request) {
        String type = getString(request, "type");
        if (type.isEmpty() && advKey != null) {
            ULAdvObjectBase advObject = getAdvObjectByAdvKey(advKey);
            if (advObject != null) {
                type = advObject.getAdvType();
            }
        }
        return type;
    }

    private static String getString(JsonObject obj, String key) {
        JsonValue value = obj != null ? obj.get(key) : null;
        if (value == null || value.isNull()) {
            return "";
        }
        return value.isString() ? value.asString() : value.toString();
    }

    private static void record(String advKey, String... steps) {
        String[] parts = new String[steps.length + 2];
        parts[0] = TAG;
        parts[1] = advKey;
        System.arraycopy(steps, 0, parts, 2, steps.length);
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(parts));
    }

    // ---- opened shows ----

    /** An opened show of an ad object. */
    public static class ULAdvSlot {
        private final String advKey;
        private final ULAdvObjectBase advObject;
        private final ULAdvOpeningInfo openingInfo;

        ULAdvSlot(String advKey, ULAdvObjectBase advObject, ULAdvOpeningInfo openingInfo) {
            this.advKey = advKey;
            this.advObject = advObject;
            this.openingInfo = openingInfo;
        }

        public String getAdvKey() {
            return advKey;
        }

        public ULAdvObjectBase getAdvObject() {
            return advObject;
        }

        public ULAdvOpeningInfo getOpeningInfo() {
            return openingInfo;
        }
    }

    /** The open request of a show (with advKey added). */
    public static class ULAdvOpeningInfo {
        private final JsonObject data;

        ULAdvOpeningInfo(JsonObject data) {
            this.data = data;
        }

        public JsonObject getData() {
            return data;
        }
    }
}
