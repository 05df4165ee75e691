// Plain stand-in for the vendor's SDK (vivo union SDK), written for this project; not vendor code.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Local stand-in of the union SDK: no network, no account server. Pay answers a failed order,
 * sign-in answers a local guest, real-name answers "not verified", unless a test's own call
 * (the static hooks below) asks for another answer. Every callback is posted to the main looper.
 */
public class VivoUnionSDK {
    /** Code of a failed order (anything but 0, -1 and -100). */
    private static final int PAY_RESULT_FAILED = -2;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static int transSeq = 0;

    private static String appId = "";
    private static VivoConfigInfo configInfo;
    private static Activity agreedActivity;
    private static VivoAccountCallback accountCallback;
    private static MissOrderEventHandler missOrderHandler;

    // ---- test state ----
    private static Integer nextPayResult;
    private static boolean loginCancel;
    private static boolean realNameVerified;
    private static int realNameAge;
    private static boolean realNameFailed;
    private static VivoPayInfo lastPayInfo;
    private static final List<OrderResultInfo> missOrders = new ArrayList<OrderResultInfo>();
    private static final List<String> reportedOrders = new ArrayList<String>();

    private VivoUnionSDK() {
    }

    /** Keeps the app id and the init options. */
    public static void initSdk(Context context, String appId, boolean debug, VivoConfigInfo configInfo) {
        VivoUnionSDK.appId = appId;
        VivoUnionSDK.configInfo = configInfo;
    }

    /** The player agreed to the privacy policy in this activity. */
    public static void onPrivacyAgreed(Activity activity) {
        agreedActivity = activity;
    }

    /** Pays an order: answers a failed order unless setNextPayResult chose the answer. */
    public static void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        lastPayInfo = payInfo;
        int code = nextPayResult != null ? nextPayResult : PAY_RESULT_FAILED;
        nextPayResult = null;
        OrderResultInfo order = new OrderResultInfo(payInfo.getCpOrderNo(), newTransNo(), statusOf(code));
        mainHandler.post(() -> callback.onVivoPayResult(code, order));
    }

    private static OrderResultInfo.OrderStatus statusOf(int code) {
        switch (code) {
            case 0:
                return OrderResultInfo.OrderStatus.SUCCESS;
            case -1:
                return OrderResultInfo.OrderStatus.CANCEL;
            case -100:
                return OrderResultInfo.OrderStatus.UNKNOWN;
            default:
                return OrderResultInfo.OrderStatus.FAILED;
        }
    }

    private static String newTransNo() {
        transSeq++;
        return String.format("VT%d%04d", System.currentTimeMillis(), transSeq);
    }

    /** Keeps the sign-in listener. */
    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    /** Signs in a local guest (a stable id from the app id), or cancels when a test said so. */
    public static void login(Activity activity) {
        VivoAccountCallback cb = accountCallback;
        if (cb == null) {
            return;
        }
        boolean cancel = loginCancel;
        String openId = String.format("local_%08x", appId.hashCode());
        mainHandler.post(() -> {
            if (cancel) {
                cb.onVivoAccountLoginCancel();
            } else {
                cb.onVivoAccountLogin("游客" + openId.substring(openId.length() - 4), openId, "token_" + openId);
            }
        });
    }

    /** Keeps the handler that receives missed orders. */
    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        missOrderHandler = handler;
    }

    /** Hands the missed orders a test added to the handler, once; none: no call. */
    public static void queryMissOrderResult(String openId) {
        if (missOrders.isEmpty()) {
            return;
        }
        List<OrderResultInfo> orders = new ArrayList<OrderResultInfo>(missOrders);
        missOrders.clear();
        MissOrderEventHandler handler = missOrderHandler;
        mainHandler.post(() -> handler.process(orders));
    }

    /** Keeps every delivered trans no. */
    public static void reportOrderComplete(List<String> transNos, boolean isLocal) {
        reportedOrders.addAll(transNos);
    }

    /** Answers "not verified" unless a test set another answer. */
    public static void getRealNameInfo(Activity activity, VivoRealNameInfoCallback callback) {
        boolean failed = realNameFailed;
        boolean verified = realNameVerified;
        int age = realNameAge;
        mainHandler.post(() -> {
            if (failed) {
                callback.onGetRealNameInfoFailed();
            } else {
                callback.onGetRealNameInfoSucc(verified, age);
            }
        });
    }

    /** Asks the player with a dialog: 退出 confirms, 取消 cancels. */
    public static void exit(Activity activity, VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出", (dialog, which) -> {
                    dialog.dismiss();
                    callback.onExitConfirm();
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                    callback.onExitCancel();
                })
                .show();
    }

    // ---- test hooks (only tests call these) ----

    /** The next payV2 answers this code (0 paid, -1 cancelled, -100 unknown, other failed); used once. */
    public static void setNextPayResult(int code) {
        nextPayResult = code;
    }

    /** While on, login answers onVivoAccountLoginCancel. */
    public static void setLoginCancel(boolean cancel) {
        loginCancel = cancel;
    }

    /** getRealNameInfo answers onGetRealNameInfoSucc(isRealName, age) from now on. */
    public static void setRealNameAnswer(boolean isRealName, int age) {
        realNameFailed = false;
        realNameVerified = isRealName;
        realNameAge = age;
    }

    /** While on, getRealNameInfo answers onGetRealNameInfoFailed. */
    public static void setRealNameFailed(boolean failed) {
        realNameFailed = failed;
    }

    /** Adds a missed order for the next queryMissOrderResult. */
    public static void addMissOrder(OrderResultInfo order) {
        missOrders.add(order);
    }

    /** Every trans no. passed to reportOrderComplete, in order. */
    public static List<String> getReportedOrders() {
        return new ArrayList<String>(reportedOrders);
    }

    /** The VivoPayInfo of the last payV2, or null. */
    public static VivoPayInfo getLastPayInfo() {
        return lastPayInfo;
    }

    /** The app id given to initSdk. */
    public static String getAppId() {
        return appId;
    }

    /** passPrivacy of the options given to initSdk. */
    public static boolean isPassPrivacy() {
        return configInfo != null && configInfo.isPassPrivacy();
    }

    /** The activity given to onPrivacyAgreed, or null. */
    public static Activity getAgreedActivity() {
        return agreedActivity;
    }

    /**
     * Clears the test state: answers set by hooks, missed and reported orders, the last pay info
     * and the agreed activity. What the app itself registered (app id, init
     * options, account callback, missed-order handler) is kept, since the app sets it at start.
     */
    public static void reset() {
        nextPayResult = null;
        loginCancel = false;
        realNameVerified = false;
        realNameAge = 0;
        realNameFailed = false;
        lastPayInfo = null;
        missOrders.clear();
        reportedOrders.clear();
        agreedActivity = null;
    }
}
