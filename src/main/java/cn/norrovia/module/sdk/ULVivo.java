/*
 * Connects the host module framework to the channel SDK wrapper ULVivoSdk. onInitModule sets
 * channel pay and exit priority, registers dispatcher listeners and builds the pay callback, then
 * hands the module and callback to ULVivoSdk before account registration and the network check.
 * Pay requests arrive through onOpenPay or two dispatcher events, move to the main thread, are
 * priced from the channel pay info table and passed to ULVivoSdk.pay. Results come back through
 * the PayCallback into the base class. Login starts on the eventSetVersion event and is retried
 * when the window regains focus, while game-center state from ULVivoGameCenter is reported on
 * resume, on new intents and in channel info.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.norrovia.base.ULConfig;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.ULModuleBaseSdk;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.myinterface.ULILifeCycle;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public class ULVivo extends ULModuleBaseSdk implements ULILifeCycle {

    private static final String TAG = "ULWeiWo";
    // 当前支付商品的价格
    private String mPrice = "";
    /**
     * Built by initPayCallback; it must exist before onInitModule passes it to setPayCallBack, or
     * a null callback would be registered.
     */
    private PayCallback callback;
    /**
     * Captured once in onInitModule and reused by every listener, dialog, pay, exit and login call
     * in this class.
     */
    private Activity mActivity;

    private boolean isFirstLogin = true;

    @Override
    public void onInitModule() {
        ULLog.i(TAG, "onInitModule");
        // 设置支持检测实名制
        setSupportCheckRealName();

        mActivity = NorroViaManager.getGameActivity();

        ulPriority.setPayPriority(PAY_PRIORITY_CHANNEL);
        ulPriority.setExitPriority(EXIT_PRIORITY_CHANNEL);

        addListener();

        // Must run before setPayCallBack below so that a non-null callback is handed to ULVivoSdk.
        initPayCallback();

        ULVivoSdk.getInstance().setModule(this);
        //注册联网丢单支付的回调
        ULVivoSdk.getInstance().registerMissOrderEventHandler();

        ULVivoSdk.getInstance().setPayCallBack(callback);

        // Account callback registration comes before checkNetworkBeforeLogin, and the login call
        // itself waits for the eventSetVersion event.
        ULVivoSdk.getInstance().registerAccountCallback(mActivity);
        checkNetworkBeforeLogin(mActivity);
    }

    private void addListener() {
        // Priority -1 together with stopImmediatePropagation makes this handler consume the event,
        // so no later listener handles the same pay request. Both pay events feed onOpenPay with
        // the event data cast to JsonValue.
        ULEventDispatcher.getInstance().addEventListener("eventShowChannelPay", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                event.stopImmediatePropagation();
                // 调起支付
                onOpenPay((JsonValue) event.data);
            }
        });

        ULEventDispatcher.getInstance().addEventListener("eventOpenVivoPay", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                event.stopImmediatePropagation();
                // 调起支付
                onOpenPay((JsonValue) event.data);
            }
        });

        // 游戏已经融合弹窗
        ULEventDispatcher.getInstance().addEventListener("eventHasThirdExit", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
            }
        });

        //当sdk和注册帐号监听设置成功时,再通知sdk登录帐号
        ULEventDispatcher.getInstance().addEventListener("eventSetVersion", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                ULLog.e("setVersion:登录");
                isFirstLogin = false;
                ULVivoSdk.getInstance().login(mActivity);
            }
        });

        // Only a switch to no network is acted on; checkNetworkOnLogin then applies its own
        // stricter conditions.
        ULEventDispatcher.getInstance().addEventListener("eventOnNetworkChanged", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                if (!ULTool.isNetworkAvailable(mActivity)) {
                    checkNetworkOnLogin();
                }
            }
        });
    }

    /**
     * Acts only when the network is down, login is forced and the anti-addiction flow is in
     * progress. It cancels the pending login flag task and shows a dialog whose button re-runs
     * this check, so the dialog reappears until the network returns or the flow ends.
     */
    private void checkNetworkOnLogin() {
        if (!ULTool.isNetworkAvailable(mActivity) && isForceLogin() && ULVivoSdk.getInstance().isOnAntiAddictionProcess()) {
            ULVivoSdk.getInstance().cancelLoginFlagTask();
            ULTool.showDialog(mActivity, "提示", "防沉迷检测流程未结束，请勿关闭网络", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkNetworkOnLogin();
                }
            });
        }
    }

    private void initPayCallback() {
        // Each pay outcome forwards the SDK's extra info and paying flag to the base payResult
        // with the matching state, and exit outcomes go to exitGameResult. getPayInfoObj delegates
        // to the static base lookup.
        callback = new PayCallback() {
            @Override
            public void paySuccess(JsonObject extraInfo, boolean paying) {
                payResult(payState.paySuccess, extraInfo, paying);
            }

            @Override
            public void payCancel(JsonObject extraInfo, boolean paying) {
                payResult(payState.payCancel, extraInfo, paying);
            }

            @Override
            public void payFailed(JsonObject extraInfo, boolean paying) {
                payResult(payState.payFailed, extraInfo, paying);
            }

            @Override
            public void exitConfirm(JsonValue callback) {
                exitGameResult(exitState.exitConfirm, callback);
            }

            @Override
            public void exitCancel(JsonValue callback) {
                exitGameResult(exitState.exitCancel, callback);
            }

            @Override
            public JsonObject getPayInfoObj(String payId) {
                return ULModuleBaseSdk.getPayInfoObj(payId);
            }
        };
    }


    /****************
     * -----生命周期
     ******************/

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onDisposeModule() {
        ULLog.e(TAG, "onDisposeModule");
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        ULLog.i(TAG, "onResume");
        // Reports the game-center mode on every resume while the launch flag is set.
        ULVivoGameCenter.onGameResume();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public sortLoopLevel getSortLevel() {
        return null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        ULLog.i(TAG, "onNewIntent");
        // The new intent replaces the stored launch source before the mode is reported.
        ULVivoGameCenter.onGameNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Handler and runnable are created lazily on the first focus change and then reused, so
        // removeCallbacks can cancel the exact runnable posted earlier.
        if (loginHandler == null) {
            loginHandler = new Handler(Looper.getMainLooper());
        }
        if (loginRunnable == null) {
            loginRunnable = new Runnable() {
                @Override
                public void run() {
                    // After the delay, the retry logs in again only if no openId was obtained and
                    // the login process is still flagged as running.
                    if (TextUtils.isEmpty(ULVivoSdk.getInstance().openId)) {
                        ULLog.e("sdk未登录成功");
                        if (ULVivoSdk.getInstance().isOnLoginProcess()) {
                            ULVivoSdk.getInstance().login(mActivity);
                        }
                    }
                }
            };
        }
        // Gaining focus while the login process is still flagged means the player left during
        // login. With forced login a retry is scheduled 2000 ms later; otherwise the real-name
        // check is reported as "skip".
        if (hasFocus) {
            ULLog.e(TAG, "回到游戏进行登录检测");
            if (ULVivoSdk.getInstance().isOnLoginProcess()) {
                ULLog.e(TAG, "异常退出登录");
                if (isForceLogin()) {
                    loginHandler.postDelayed(loginRunnable, 2000);
                } else {
                    onCheckRealNameResult("skip");
                }
            }
        } else {
            ULLog.e(TAG, "离开游戏取消登录检测");
            // Losing focus cancels any queued retry, so no login starts while the game is in the
            // background.
            loginHandler.removeCallbacks(loginRunnable);
        }
    }

    private Handler loginHandler;
    private Runnable loginRunnable;

    /****************
     * ---支付
     ****************/
    @Override
    public String getChannelPayInfoObjKey() {
        return "o_sdk_pay_vivo_pay_info";
    }

    @Override
    public void onOpenPay(final JsonValue params) {
        // Posting to the main looper makes the lookup and the SDK pay call run on the main thread,
        // whatever thread raised the request.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JsonObject json = params.asObject();
                // params must carry payId. Its entry is looked up in the channel pay info table,
                // so an entry without price or proName gives a price of "0" and an empty name.
                String payId = json.get("payId").asString();
                JsonObject paymentInfoObj = ULTool.GetJsonValObject(getPayInfoObj(getChannelPayInfoObjKey()), payId, null);
                mPrice = ULTool.GetJsonVal(paymentInfoObj, "price", "0");
                String proName = ULTool.GetJsonVal(paymentInfoObj, "proName", "");
                ULVivoSdk.getInstance().pay(mActivity, json, mPrice, proName);
            }
        });
    }

    @Override
    public void onPayResult(payState paystate) {

    }


    /****************
     * ---退出游戏
     ****************/
    @Override
    public void onExitGame(final JsonValue params) {
        // Posted to the main looper like onOpenPay, so the SDK exit call runs on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ULVivoSdk.getInstance().exitGame(mActivity, params);
            }
        });
    }

    @Override
    public void onExitGameResult(exitState exitState) {

    }

    @Override
    public void onOpenMoreGame(JsonValue params) {

    }


    /****************
     * ---自定义回调
     ****************/

    @Override
    public String onJsonAPI(String jsonString) {
        // Unparseable input is logged and returns null. Every path returns null, and results go
        // back separately through JsonRpcCall.
        JsonObject json;
        try {
            json = JsonObject.readFrom(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        String cmd = ULTool.GetJsonVal(json, "cmd", "");
        switch (cmd) {
            case "/c/openVivoGameCenter":
                // The game center is opened only when the config has a non-empty package_name;
                // otherwise no result call is made. Success, meaning startActivity did not throw,
                // is reported as code "1", and failure as code "0".
                String packageName = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "package_name", "");
                if (!packageName.isEmpty()) {
                    if (ULVivoGameCenter.openVivoGameCenter(mActivity, packageName)) {
                        JsonObject result = new JsonObject();
                        result.set("code", "1");
                        result.set("msg", "启动游戏中心成功");
                        NorroViaManager.JsonRpcCall("/c/openVivoGameCenterResult", result);
                    } else {
                        JsonObject result = new JsonObject();
                        result.set("code", "0");
                        result.set("msg", "启动游戏中心失败");
                        NorroViaManager.JsonRpcCall("/c/openVivoGameCenterResult", result);
                    }
                }
                break;
        }
        return null;
    }

    @Override
    public String onJsonRpcCall(String jsonString) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject infoObj) {
        // Existing payInfo is merged with the channel table through mergeJson with the flag false.
        // Without it, the channel table is used as is, and nothing is set when both are missing.
        JsonObject payInfo = ULTool.GetJsonValObject(infoObj, "payInfo", null);
        if (payInfo != null) {
            JsonObject channelPayInfo = ULModuleBaseSdk.getPayInfoObj(getChannelPayInfoObjKey());
            infoObj.set("payInfo", ULTool.mergeJson(payInfo, channelPayInfo, false));
        } else {
            JsonObject channelPayInfo = ULModuleBaseSdk.getPayInfoObj(getChannelPayInfoObjKey());
            if (channelPayInfo != null) {
                infoObj.set("payInfo", channelPayInfo);
            }
        }
        infoObj.set("isThirdExit", true);
        // The mode is "0" when the game-center feature is off, "1" when it is on but the game was
        // not launched from the game center, and "2" when it is on and launched from it. The
        // method edits infoObj in place and returns null.
        infoObj.set("vivoGameCenterMode", ULVivoGameCenter.SUPPORT ? (ULVivoGameCenter.isLaunchFromGameCenter() ? "2" : "1") : "0");
        return null;
    }

}
