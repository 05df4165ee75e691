/*
 * A static hub between the game and the SDK modules. init, called from the application, creates
 * the modules from the config's class names and initialises the ad modules first; onCreate later
 * records the game activity, initialises the other modules, and registers a connectivity receiver.
 * Lifecycle calls go to the modules that implement ULILifeCycle, in list order. JsonAPI parses a
 * request, handles six commands itself and passes any other to every module, and answers go back
 * through JsonRpcCall as an "eventJsonRpcCall" event. All state is static, so init has to run
 * before onCreate, or onCreate finds no modules.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

import cn.norrovia.base.adv.ULAdvBase;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.myinterface.ULILifeCycle;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.module.modulecheck.MCULManager;
import cn.norrovia.utils.ULTool;

/**
 * The SDK's entry point for the game: creates the modules of config "module_list", forwards the
 * game activity's lifecycle, handles the game's JSON requests and sends the answers.
 */
public class NorroViaManager {

    private static final String TAG = "NorroViaManager";
    /**
     * module_list entries are short names added to this package: entry "X" loads class
     * cn.norrovia.module.sdk.X.
     */
    private static final String MODULE_PACKAGE = "cn.norrovia.module.sdk.";

    /**
     * Set by onCreate and null until then; /c/openModuleCheck passes it on as it is.
     */
    private static Activity gameActivity;
    // modules in "module_list" order
    private static final List<ULModuleBase> moduleList = new ArrayList<ULModuleBase>();
    /**
     * The receiver and the context it was registered on are kept together, so unregistering uses
     * the same context.
     */
    private static BroadcastReceiver networkReceiver;
    private static Context receiverContext;

    /**
     * Called by ULApplication.onCreate: ad objects, modules, and the ad modules' init (so that the
     * ad SDK is ready for the splash).
     */
    public static void init() {
        // the ad module reads ULAdvManager.mainName_2_advObjectList in its onInitModule
        ULAdvManager.init();
        createModules();
        // Only ad modules start here; the others wait for onCreate.
        for (ULModuleBase module : moduleList) {
            if (module instanceof ULAdvBase) {
                module.onInitModule();
            }
        }
        ULEventDispatcher.getInstance().addEventListener("eventDisposeModule", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                // A fresh list of the modules plus ULAdvManager's ad objects, so the loop does not
                // run over moduleList itself.
                List<ULModuleBase> modules = new ArrayList<ULModuleBase>(moduleList);
                modules.addAll(ULAdvManager.getAdvObjectList());
                for (ULModuleBase module : modules) {
                    module.onDisposeModule();
                }
            }
        });
    }

    private static void createModules() {
        // Cleared so a second call does not add duplicate modules.
        moduleList.clear();
        JsonValue list = ULConfig.getConfigJsonObject().get("module_list");
        // Without the key there are no modules, and init goes on with only the ad manager.
        if (list == null) {
            ULLog.e(TAG, "config has no module_list");
            return;
        }
        for (JsonValue item : list.asArray()) {
            String name = item.asString();
            try {
                // Needs a no-argument constructor. Any failure (missing class, bad cast,
                // constructor error) is logged, that module is skipped, and the rest are still
                // created.
                moduleList.add((ULModuleBase) Class.forName(MODULE_PACKAGE + name).getDeclaredConstructor().newInstance());
                ULLog.i(TAG, "module created: " + name);
            } catch (Exception e) {
                ULLog.e(TAG, "create module " + name + " failed: " + e);
            }
        }
    }

    public static Activity getGameActivity() {
        return gameActivity;
    }

    /**
     * The game activity's onCreate: the other modules start here.
     */
    public static void onCreate(Activity activity) {
        gameActivity = activity;
        for (ULModuleBase module : moduleList) {
            if (!(module instanceof ULAdvBase)) {
                module.onInitModule();
            }
        }
        ULAdvManager.onMainActivityCreate();
        registerNetworkReceiver(activity);
    }

    public static void onResume() {
        for (ULILifeCycle lifeCycle : getLifeCycleModules()) {
            lifeCycle.onResume();
        }
    }

    public static void onPause() {
        for (ULILifeCycle lifeCycle : getLifeCycleModules()) {
            lifeCycle.onPause();
        }
    }

    public static void onDestroy() {
        for (ULILifeCycle lifeCycle : getLifeCycleModules()) {
            lifeCycle.onDestroy();
        }
        unregisterNetworkReceiver();
    }

    public static void onNewIntent(Intent intent) {
        for (ULILifeCycle lifeCycle : getLifeCycleModules()) {
            lifeCycle.onNewIntent(intent);
        }
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        for (ULILifeCycle lifeCycle : getLifeCycleModules()) {
            lifeCycle.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * Built again on each call, in module-list order; ULAdvManager's ad objects are not included.
     */
    private static List<ULILifeCycle> getLifeCycleModules() {
        List<ULILifeCycle> list = new ArrayList<ULILifeCycle>();
        for (ULModuleBase module : moduleList) {
            if (module instanceof ULILifeCycle) {
                list.add((ULILifeCycle) module);
            }
        }
        return list;
    }

    // network changes become "eventOnNetworkChanged"
    private static void registerNetworkReceiver(Activity activity) {
        // Drops any earlier receiver, so a second onCreate does not leave two registered.
        unregisterNetworkReceiver();
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ULEventDispatcher.getInstance().dispatchEventWith("eventOnNetworkChanged", null);
            }
        };
        // The application context outlives the activity that registered the receiver.
        receiverContext = activity.getApplicationContext();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // From API 33 the export flag is passed; earlier versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            receiverContext.registerReceiver(networkReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            receiverContext.registerReceiver(networkReceiver, filter);
        }
    }

    private static void unregisterNetworkReceiver() {
        // A failing unregister is only logged. Both fields are cleared either way, so a second
        // call does nothing.
        if (networkReceiver != null && receiverContext != null) {
            try {
                receiverContext.unregisterReceiver(networkReceiver);
            } catch (Exception e) {
                ULLog.e(TAG, "unregisterReceiver: " + e);
            }
        }
        networkReceiver = null;
        receiverContext = null;
    }

    /**
     * A request from the game: {"cmd": "...", "data": {...}}.
     */
    public static void JsonAPI(String json) {
        ULLog.i(TAG, "JsonAPI:" + json);
        JsonObject request;
        try {
            // Bad JSON is logged and dropped, and the game gets no answer.
            request = JsonObject.readFrom(json);
        } catch (Exception e) {
            ULLog.e(TAG, "JsonAPI bad json: " + json);
            return;
        }
        // A missing cmd becomes "", which falls through to the modules.
        String cmd = ULTool.GetJsonVal(request, "cmd", "");
        JsonValue data = request.get("data");
        // dataObj is never null: missing or non-object data becomes an empty object. setVersion
        // and exitGame get the raw value, which may be null.
        JsonObject dataObj = data != null && data.isObject() ? data.asObject() : new JsonObject();
        switch (cmd) {
            case "/c/setVersion":
                setVersion(data);
                break;
            case "/c/openPay":
                openPay(dataObj);
                break;
            case "/c/openAdv":
                ULAdvManager.openAdv(dataObj);
                break;
            case "/c/closeAdv":
                ULAdvManager.closeAdv(dataObj);
                break;
            case "/c/exitGame":
                exitGame(data);
                break;
            case "/c/openModuleCheck":
                MCULManager.openModuleCheck(gameActivity);
                break;
            default:
                // Each module gets the original text, over a copy of the list.
                for (ULModuleBase module : new ArrayList<ULModuleBase>(moduleList)) {
                    module.onJsonAPI(json);
                }
                break;
        }
    }

    // builds the channel info, answers /c/channelInfoResult, then starts login etc.
    private static void setVersion(JsonValue data) {
        JsonObject info = new JsonObject();
        if (ULModuleBaseSdk.isSupportCheckRealName()) {
            info.set("isSupportCheckRealName", true);
        }
        // Each module fills info in place, and the return value is ignored.
        for (ULModuleBase module : new ArrayList<ULModuleBase>(moduleList)) {
            module.onResultChannelInfo(info);
        }
        // The game gets /c/channelInfoResult before the modules react to eventSetVersion.
        JsonRpcCall("/c/channelInfoResult", info);
        ULEventDispatcher.getInstance().dispatchEventWith("eventSetVersion", data);
    }

    private static void openPay(JsonObject dataObj) {
        boolean taken = ULEventDispatcher.getInstance().dispatchEventWith("eventShowChannelPay", dataObj);
        // When no listener takes eventShowChannelPay, the game gets /c/payResult with code 0, a
        // no-payment message, and payId and userData copied from the request.
        if (!taken) {
            JsonObject result = new JsonObject();
            result.set("code", 0);
            result.set("msg", "没有可用的支付");
            result.set("payId", ULTool.getMemberOrEmpty(dataObj, "payId"));
            result.set("userData", ULTool.getMemberOrEmpty(dataObj, "userData"));
            JsonRpcCall("/c/payResult", result);
        }
    }

    // the SDK module with the highest exit priority shows the exit flow
    private static void exitGame(JsonValue data) {
        ULModuleBaseSdk best = null;
        for (ULModuleBase module : moduleList) {
            if (module instanceof ULModuleBaseSdk) {
                ULModuleBaseSdk sdk = (ULModuleBaseSdk) module;
                // The comparison is strict, so on equal priorities the first module in list order
                // wins: with 0 and 0, the first one handles the exit.
                if (best == null || sdk.ulPriority.getExitPriority() > best.ulPriority.getExitPriority()) {
                    best = sdk;
                }
            }
        }
        if (best != null) {
            best.onExitGame(data);
        } else {
            // With no SDK module, code 1 is sent, the same code ULModuleBaseSdk uses for a
            // confirmed exit.
            JsonObject result = new JsonObject();
            result.set("code", 1);
            JsonRpcCall("/c/exitGameResult", result);
        }
    }

    /**
     * An answer to the game: {"cmd": cmd, "data": data}, sent as "eventJsonRpcCall".
     */
    public static void JsonRpcCall(String cmd, JsonObject data) {
        JsonObject message = new JsonObject();
        message.set("cmd", cmd);
        message.set("data", data);
        String text = message.toString();
        ULLog.i(TAG, "JsonRpcCall:" + text);
        // The event carries the serialized string, not the JsonObject.
        ULEventDispatcher.getInstance().dispatchEventWith("eventJsonRpcCall", text);
    }
}
