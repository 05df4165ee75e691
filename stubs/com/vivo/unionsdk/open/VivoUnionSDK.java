// Plain stand-in for the vendor's SDK (vivo union SDK), written for this project; not vendor code.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
    public static final int PAY_RESULT_FAILED = -2;

    private static Handler mainHandler;
    private static int transSeq = 0;
    private static int loginCount = 0;

    private static String appId = "";
    private static VivoConfigInfo configInfo;
    private static Activity agreedActivity;
    private static VivoAccountCallback accountCallback;
    private static MissOrderEventHandler missOrderHandler;

    // ---- test state ----
    private static Integer nextPayResult;
    private static boolean loginCancel;
    private static Boolean realNameVerified;
    private static int realNameAge;
    private static boolean realNameFailed;
    private static VivoPayInfo lastPayInfo;
    private static final List<OrderResultInfo> missOrders = new ArrayList<OrderResultInfo>();
    private static final List<String> reportedOrders = new ArrayList<String>();

    private VivoUnionSDK() {
    }

    private static synchronized void post(Runnable r) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(r);
    }

    /** Keeps the app id and the init options. */
    public static synchronized void initSdk(Context context, String appId, boolean debug, VivoConfigInfo configInfo) {
        VivoUnionSDK.appId = appId == null ? "" : appId;
        VivoUnionSDK.configInfo = configInfo;
    }

    /** The player agreed to the privacy policy in this activity. */
    public static synchronized void onPrivacyAgreed(Activity activity) {
        agreedActivity = activity;
    }

    /** Pays an order: answers a failed order unless setNextPayResult chose the answer. */
    public static void payV2(Activity activity, final VivoPayInfo payInfo, final VivoPayCallback callback) {
        final int code;
        final String transNo;
        synchronized (VivoUnionSDK.class) {
            lastPayInfo = payInfo;
            code = nextPayResult != null ? nextPayResult : PAY_RESULT_FAILED;
            nextPayResult = null;
            transNo = newTransNo();
        }
        if (callback == null) {
            return;
        }
        final String cpOrderNo = payInfo == null ? "" : payInfo.getCpOrderNo();
        post(new Runnable() {
            @Override
            public void run() {
                callback.onVivoPayResult(code, new OrderResultInfo(cpOrderNo, transNo, statusOf(code)));
            }
        });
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
    public static synchronized void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    /** Signs in a local guest (a stable id from the app id), or cancels when a test said so. */
    public static void login(Activity activity) {
        final VivoAccountCallback cb;
        final boolean cancel;
        final String openId;
        final int count;
        synchronized (VivoUnionSDK.class) {
            cb = accountCallback;
            cancel = loginCancel;
            openId = localOpenId();
            count = ++loginCount;
        }
        if (cb == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (cancel) {
                    cb.onVivoAccountLoginCancel();
                } else {
                    String userName = "游客" + openId.substring(openId.length() - 4);
                    cb.onVivoAccountLogin(userName, openId, "token_" + openId + "_" + count);
                }
            }
        });
    }

    private static String localOpenId() {
        String hex = String.format("%08x", appId.hashCode());
        return "local_" + hex;
    }

    /** Keeps the handler that receives missed orders. */
    public static synchronized void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        missOrderHandler = handler;
    }

    /** Hands the missed orders a test added to the handler, once; none: no call. */
    public static void queryMissOrderResult(String openId) {
        final MissOrderEventHandler handler;
        final List<OrderResultInfo> orders;
        synchronized (VivoUnionSDK.class) {
            handler = missOrderHandler;
            if (handler == null || missOrders.isEmpty()) {
                return;
            }
            orders = new ArrayList<OrderResultInfo>(missOrders);
            missOrders.clear();
        }
        post(new Runnable() {
            @Override
            public void run() {
                handler.process(orders);
            }
        });
    }

    /** Keeps every delivered trans no. */
    public static synchronized void reportOrderComplete(List<String> transNos, boolean isLocal) {
        if (transNos != null) {
            reportedOrders.addAll(transNos);
        }
    }

    /** Answers "not verified" unless a test set another answer. */
    public static void getRealNameInfo(Activity activity, final VivoRealNameInfoCallback callback) {
        final boolean failed;
        final boolean verified;
        final int age;
        synchronized (VivoUnionSDK.class) {
            failed = realNameFailed;
            verified = realNameVerified != null && realNameVerified;
            age = verified ? realNameAge : 0;
        }
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (failed) {
                    callback.onGetRealNameInfoFailed();
                } else {
                    callback.onGetRealNameInfoSucc(verified, age);
                }
            }
        });
    }

    /** Asks the player with a dialog: 退出 confirms, 取消 cancels. */
    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onExitConfirm();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onExitCancel();
                        }
                    }
                })
                .show();
    }

    // ---- test hooks (only tests call these) ----

    /** The next payV2 answers this code (0 paid, -1 cancelled, -100 unknown, other failed); used once. */
    public static synchronized void setNextPayResult(int code) {
        nextPayResult = code;
    }

    /** While on, login answers onVivoAccountLoginCancel. */
    public static synchronized void setLoginCancel(boolean cancel) {
        loginCancel = cancel;
    }

    /** getRealNameInfo answers onGetRealNameInfoSucc(isRealName, age) from now on. */
    public static synchronized void setRealNameAnswer(boolean isRealName, int age) {
        realNameFailed = false;
        realNameVerified = isRealName;
        realNameAge = age;
    }

    /** While on, getRealNameInfo answers onGetRealNameInfoFailed. */
    public static synchronized void setRealNameFailed(boolean failed) {
        realNameFailed = failed;
    }

    /** Adds a missed order for the next queryMissOrderResult. */
    public static synchronized void addMissOrder(OrderResultInfo order) {
        missOrders.add(order);
    }

    /** Every trans no. passed to reportOrderComplete, in order. */
    public static synchronized List<String> getReportedOrders() {
        return new ArrayList<String>(reportedOrders);
    }

    /** The VivoPayInfo of the last payV2, or null. */
    public static synchronized VivoPayInfo getLastPayInfo() {
        return lastPayInfo;
    }

    /** The app id given to initSdk. */
    public static synchronized String getAppId() {
        return appId;
    }

    /** passPrivacy of the options given to initSdk. */
    public static synchronized boolean isPassPrivacy() {
        return configInfo != null && configInfo.isPassPrivacy();
    }

    /** The activity given to onPrivacyAgreed, or null. */
    public static synchronized Activity getAgreedActivity() {
        return agreedActivity;
    }

    /**
     * Clears the test state: answers set by hooks, missed and reported orders, the last pay info,
     * the agreed activity and the login count. What the app itself registered (app id, init
     * options, account callback, missed-order handler) is kept, since the app sets it at start.
     */
    public static synchronized void reset() {
        nextPayResult = null;
        loginCancel = false;
        realNameVerified = null;
        realNameAge = 0;
        realNameFailed = false;
        lastPayInfo = null;
        missOrders.clear();
        reportedOrders.clear();
        agreedActivity = null;
        loginCount = 0;
    }
}
