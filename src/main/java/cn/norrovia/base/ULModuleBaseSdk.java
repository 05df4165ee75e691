package cn.norrovia.base;

import android.app.Activity;
import android.content.DialogInterface;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import cn.norrovia.utils.ULTool;

/**
 * Base of a channel SDK module: pay, exit, login limits and real-name results.
 */
public abstract class ULModuleBaseSdk extends ULModuleBase {

    private static final String TAG = "ULModuleBaseSdk";

    public enum payState {
        paySuccess, payCancel, payFailed
    }

    public enum exitState {
        exitConfirm, exitCancel
    }

    /**
     * Where a module sorts in a lifecycle loop.
     */
    public enum sortLoopLevel {
    }

    // a channel module outranks every other pay or exit handler
    public static final int PAY_PRIORITY_CHANNEL = Integer.MAX_VALUE;
    /**
     * exitGame compares with a strict greater-than, so a later module with the same maximum cannot
     * take over from the first.
     */
    public static final int EXIT_PRIORITY_CHANNEL = Integer.MAX_VALUE;

    private static final int MAX_LOGIN_COUNT = 3;

    // set when a module can report real-name results; read by /c/setVersion
    private static boolean supportCheckRealName = false;

    /**
     * Exit priority defaults to 0; NorroViaManager.exitGame picks the highest.
     */
    protected ULPriority ulPriority = new ULPriority();

    /**
     * Kept per module and never reset here: after three updateLoginCount calls, isCanLogin returns
     * false.
     */
    private int loginCount = 0;

    public sortLoopLevel getSortLevel() {
        return null;
    }

    /** Config key of this channel's pay info object. */
    public abstract String getChannelPayInfoObjKey();

    public abstract void onOpenPay(JsonValue params);

    public abstract void onPayResult(payState state);

    public abstract void onExitGame(JsonValue params);

    public abstract void onExitGameResult(exitState state);

    public abstract void onOpenMoreGame(JsonValue params);

    /**
     * Reports a pay result; the game gets /c/payResult unless isStopDispatch.
     */
    public void payResult(payState state, JsonObject payData, boolean isStopDispatch) {
        ULLog.i(TAG, "payResult:" + state + " stopDispatch:" + isStopDispatch);
        // The module hears the result even when the game is not told.
        onPayResult(state);
        if (isStopDispatch) {
            return;
        }
        JsonObject result = new JsonObject();
        // Code 1 only on success; cancel and failure both send 0 and differ only in msg.
        result.set("code", state == payState.paySuccess ? 1 : 0);
        String msg;
        if (state == payState.paySuccess) {
            msg = "支付成功";
        } else if (state == payState.payCancel) {
            msg = "支付取消";
        } else {
            msg = "支付失败";
        }
        result.set("msg", msg);
        // payId and userData are echoed so the game can match the result to its request.
        result.set("payId", ULTool.getMemberOrEmpty(payData, "payId"));
        result.set("userData", ULTool.getMemberOrEmpty(payData, "userData"));
        NorroViaManager.JsonRpcCall("/c/payResult", result);
    }

    /**
     * Reports the exit dialog answer: /c/exitGameResult code 1 confirm, 0 cancel.
     */
    public void exitGameResult(exitState state, JsonValue params) {
        ULLog.i(TAG, "exitGameResult:" + state);
        onExitGameResult(state);
        JsonObject result = new JsonObject();
        result.set("code", state == exitState.exitConfirm ? 1 : 0);
        NorroViaManager.JsonRpcCall("/c/exitGameResult", result);
    }

    /**
     * The pay info object stored under key in the merged config, or null.
     */
    public static JsonObject getPayInfoObj(String key) {
        // Null when the merged config has no object under key.
        return ULTool.GetJsonValObject(ULTool.getMergeJsonObjectByCopAndConfig(), key, null);
    }

    public void setSupportCheckRealName() {
        supportCheckRealName = true;
    }

    public static boolean isSupportCheckRealName() {
        return supportCheckRealName;
    }

    /** Result of the real-name check: "success", "skip" or "fail". */
    public void onCheckRealNameResult(String result) {
        JsonObject data = new JsonObject();
        data.set("result", result);
        NorroViaManager.JsonRpcCall("/c/checkRealNameResult", data);
    }

    public boolean isForceLogin() {
        return "1".equals(ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_force_login", "0"));
    }

    public boolean isCanLogin() {
        return loginCount < MAX_LOGIN_COUNT;
    }

    public void updateLoginCount() {
        loginCount++;
    }

    /**
     * Before login with forced login on: while offline, a dialog asks for the network and checks
     * again on 重试.
     */
    protected void checkNetworkBeforeLogin(final Activity activity) {
        // Does nothing for a null activity, with forced login off, or when the network is up;
        // otherwise each 重试 runs the check again.
        if (activity == null || !isForceLogin() || ULTool.isNetworkAvailable(activity)) {
            return;
        }
        ULTool.showDialog(activity, "提示", "网络未连接，请连接网络后重试", "重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkNetworkBeforeLogin(activity);
            }
        });
    }

    /**
     * A non-cancelable dialog that asks the player to log in (登录) or leave (退出).
     */
    public void showForceLoginMsg(Activity activity, DialogInterface.OnClickListener retry,
                                  DialogInterface.OnClickListener exit) {
        ULTool.showDialog(activity, "提示", "请登录后再进行游戏", "登录", retry, "退出", exit);
    }

    /**
     * Pay and exit priorities; the module with the highest one handles the request.
     */
    public static class ULPriority {
        private int payPriority = 0;
        private int exitPriority = 0;

        public void setPayPriority(int payPriority) {
            this.payPriority = payPriority;
        }

        public int getExitPriority() {
            return exitPriority;
        }

        public void setExitPriority(int exitPriority) {
            this.exitPriority = exitPriority;
        }
    }
}
