/*
 * Wraps the VivoUnionSDK for a game and relays its login, real-name, payment, missed-order and
 * exit results to a ULVivo module and a PayCallback. A single lazily created instance holds the
 * app credentials, the logged-in openId, a Timer and two progress flags, and init must run before
 * login or real-name checks because it creates that Timer. A payment caches its JSON in shared
 * storage under the order number before paying, and the cache entry is removed once the result is
 * settled. After a login, or after an unknown pay result, missed orders are queried, and the
 * handler from registerMissOrderEventHandler delivers them from that cache and reports them
 * complete.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norrovia.base.ULAgreement;
import cn.norrovia.base.ULApplication;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULOkhttpUtils;
import cn.norrovia.utils.ULSharedInfo;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ULVivoSdk {
    /**
     * Used by deliverProduct's log and as the source field of the account-task event; the other
     * logs write their prefix inline.
     */
    private static final String TAG = "ULWeiVoSdk";
    private static ULVivoSdk instance;
    /**
     * Shared-storage group whose keys are game order numbers and whose values are the payment JSON
     * passed to pay.
     */
    private static final String PAY_SHARED_NAME = "payCacheInfo";
    /**
     * Goes into both the signed parameter map and the built pay info, so the value that is signed
     * is the one sent.
     */
    private static final String NOTIFY_URL = "http://203.0.113.10:8051/vcoin/notifyStubAction";

    private String appId = "";//AppId
    private String appKey = "";//AppKey
    /**
     * Set on account login and reset to "" on logout or cancel; pay sends it as the external uid
     * and queryMissOrderResult uses it as the query key.
     */
    public String openId =  "";
    /**
     * Black full-screen layer while shown, null otherwise.
     */
    private FrameLayout backboard;

    private PayCallback callback;

    /**
     * Key passed to callback.getPayInfoObj; the object returned maps each payId to an entry with a
     * price.
     */
    public static final String CHANNEL_PAY_INFO_OBJ_NAME = "o_sdk_pay_vivo_pay_info";

    private ULVivo ulVivo;
    /**
     * Pending task that clears onAntiAddictionProcess, kept so a new login can cancel it before it
     * fires.
     */
    private TimerTask mAntiAddictionFlagTask;
    /**
     * Created in init; getRealNameInfo schedules on it, so init has to run first.
     */
    private Timer mTimer;
    /**
     * True from login until the account callback reports success or cancel.
     */
    private boolean onLoginProcess;
    /**
     * True from login until a cancel, or until 5000 ms after a successful real-name query.
     */
    private boolean onAntiAddictionProcess;


    private ULVivoSdk() {

    }

    public synchronized static ULVivoSdk getInstance() {
        if (instance == null) {
            instance = new ULVivoSdk();
        }
        return instance;
    }

    /**
     * 初始化sdk
     *
     * @param context  当前context
     * @param appId    游戏AppId
     * @param appKey   游戏AppKey
     */
    public void init(Context context, String appId, String appKey, final boolean debug) {
        mTimer = new Timer();
        this.appId = appId;
        this.appKey = appKey;
        VivoConfigInfo configInfo = new VivoConfigInfo();
        // The privacy flag is read once here, so agreeing later does not change what the SDK was
        // given.
        configInfo.setPassPrivacy(ULAgreement.getInstance().isAgree(context));
        VivoUnionSDK.initSdk(context, appId, debug, configInfo);
    }

    public void setModule(ULVivo module){
        this.ulVivo = module;
    }
    public void setPayCallBack(PayCallback callback) {
        this.callback = callback;
    }

    /**
     * 支付方法
     *
     * @param activity   Current Activity
     * @param payObj     Payment method related information
     * @param money      Payment amount
     * @param productName Product name and description
     */
    public void pay(final Activity activity, JsonObject payObj, String money, String productName) {
        // Read with a default of false and passed unchanged to every PayCallback result.
        final boolean isStopDispatch = ULTool.GetJsonValBoolean(payObj, "isStopDispatch", false);
        Map<String, String> paramsMap = new HashMap<String, String>();
        // This order number is the cpOrderNumber that is signed and also the key of the cached
        // payment JSON.
        final String cpOrderNo = ULTool.createOrderNo(activity);

        paramsMap.put("appId", appId);
        paramsMap.put("cpOrderNumber", cpOrderNo);
        paramsMap.put("extInfo", "extInfo_test");
        paramsMap.put("notifyUrl", NOTIFY_URL);
        paramsMap.put("orderAmount", money);
        paramsMap.put("productDesc", productName);
        paramsMap.put("productName", productName);

        // The builder below reads its values back from this same map, so the signed fields and the
        // sent fields cannot drift apart.
        String signature = VivoSignUtils.getVivoSign(paramsMap, appKey);

        VivoPayInfo payInfo = new VivoPayInfo.
                Builder().setAppId(appId).
                setCpOrderNo(paramsMap.get("cpOrderNumber")).
                setOrderAmount(paramsMap.get("orderAmount")).
                setProductDesc(paramsMap.get("productDesc")).
                setProductName(paramsMap.get("productName")).
                setVivoSignature(signature).
                setExtUid(openId).
                setExtInfo(paramsMap.get("extInfo")).
                setNotifyUrl(NOTIFY_URL).build();

        // Saved before payV2 so that, if no result arrives, deliverProduct can still rebuild the
        // delivery from the cache when the order comes back as missed.
        savePayCacheInfo(activity, cpOrderNo, payObj.toString());
        VivoUnionSDK.payV2(activity, payInfo, new VivoPayCallback() {

            @Override
            public void onVivoPayResult(int resultCode, OrderResultInfo orderResultInfo) {
                ULLog.i("ULWeiVoSdk:code=" + resultCode);
                // 0 reports the transaction complete and clears the cache; -1 clears it after a
                // cancel; -100 keeps it and queries missed orders; any other code counts as
                // failure and clears it.
                switch (resultCode) {
                    case 0://"支付成功";
                        ULLog.i("ULWeiVoSdk\u652f\u4ed8\u6210\u529f");
                        callback.paySuccess(payObj, isStopDispatch);

                        reportOrderComplete(orderResultInfo.getTransNo());
                        removePayCacheInfo(activity, orderResultInfo.getCpOrderNumber());
                        break;
                    case -1://"支付结果已取消，请核实";
                        ULLog.i("ULWeiVoSdk\u652f\u4ed8\u53d6\u6d88");
                        callback.payCancel(payObj, isStopDispatch);
                        removePayCacheInfo(activity, orderResultInfo.getCpOrderNumber());
                        break;
                    case -100://"未知状态，请核实";
                        ULLog.i("ULWeiVoSdk\u672a\u77e5\u72b6\u6001,\u51c6\u5907\u4ece\u540e\u53f0\u67e5\u8be2\u8ba2\u5355");
                        // The cache entry is kept here because the missed-order handler needs it
                        // to deliver the product.
                        queryMissOrderResult();
                        break;
                    default:
                        callback.payFailed(payObj, isStopDispatch);
                        showPayMessage("支付失败：未知错误:" + orderResultInfo.getOrderStatus().name());
                        removePayCacheInfo(activity, orderResultInfo.getCpOrderNumber());
                        break;
                }
            }
        });
    }

    public void login(final Activity activity) {
        // Stops a reset left over from an earlier real-name check, so it cannot clear the
        // anti-addiction flag during this new login.
        cancelLoginFlagTask();
        // The login count is updated only when the module allows the attempt.
        if(!ulVivo.isCanLogin()){
            return;
        }
        ulVivo.updateLoginCount();
        // Both flags are raised before the SDK call and are lowered by the account and real-name
        // callbacks.
        onLoginProcess = true;
        onAntiAddictionProcess = true;
        VivoUnionSDK.login(activity);
    }


    /**
     * 退出游戏
     *
     */
    public void exitGame(Activity activity, final JsonValue exitParams) {

        // The exit dialog result goes to the PayCallback together with exitParams unchanged.
        VivoUnionSDK.exit(activity, new VivoExitCallback() {
            @Override
            public void onExitConfirm() {
                callback.exitConfirm(exitParams);
            }

            @Override
            public void onExitCancel() {
                callback.exitCancel(exitParams);
            }
        });

    }

    public void exitGame() {
        // Pending HTTP requests are cancelled and the dispose event is sent before the activity
        // finishes, so listeners can clean up before System.exit ends the process.
        ULOkhttpUtils.cancelAllRequest();
        ULEventDispatcher.getInstance().dispatchEventWith("eventDisposeModule", null);
        NorroViaManager.getGameActivity().finish();
        System.exit(0);
    }

    /**
     * Display payment information
     *
     * @param msg Message to be displayed
     */
    private void showPayMessage(String msg) {
        ULLog.e("ULWeiVoSdk" + "vivo pay failed:" + msg);
        // The message reaches listeners as the payload of this event.
        ULEventDispatcher.getInstance().dispatchEventWith("eventOpenVivoPayCallBack", msg);
    }

    public void registerAccountCallback(final Activity activity) {
        // Registered per activity; this activity is reused for the real-name query and for the
        // force-login dialog.
        VivoUnionSDK.registerAccountCallback(activity, new VivoAccountCallback() {

            @Override
            public void onVivoAccountLogin(String userName, String openId, String authToken) {
                ULLog.i("ULWeiVoSdk" + "onVivoAccountLogin:" + "useName=" + userName + ";openId=" + openId);
                // Qualified with the outer this because the parameter openId shadows the field.
                ULVivoSdk.this.openId = openId;
                onLoginProcess = false;
                activity.onWindowFocusChanged(true);
                // The real-name query runs first, then reissue queries missed orders with the
                // openId stored just above.
                ULVivoSdk.getInstance().getRealNameInfo(activity);
                reissue();
            }

            //注销回调
            @Override
            public void onVivoAccountLogout(int logoutCode) {
                ULLog.i("ULWeiVoSdk" + "onVivoAccountLogout:" + "logoutCode=" + logoutCode);
                // This callback has no openId parameter, so the plain name here refers to the
                // field.
                openId = "";
            }

            //取消登录回调
            @Override
            public void onVivoAccountLoginCancel() {
                ULLog.e("ULWeiVoSdk" + "onVivoAccountLoginCancel");
                ULVivoSdk.this.openId = "";
                onLoginProcess = false;
                onAntiAddictionProcess = false;
                // A cancelled login may lead straight to the force-login dialog.
                checkForceLogin(activity);
            }
        });
    }

    public void checkForceLogin(final Activity activity) {
        // With force login on, the dialog either retries login or exits the game; without it, the
        // real-name result is reported as "skip".
        if (ulVivo.isForceLogin()) {
            ulVivo.showForceLoginMsg(activity, new DialogInterface.
                    OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    login(activity);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    exitGame();
                }
            });
        } else {
            ulVivo.onCheckRealNameResult("skip");
        }
    }

    public void reissue() {
        ULLog.i("ULWeiVoSdk\u8865\u5355");
        queryMissOrderResult();
    }


    public void registerMissOrderEventHandler() {
        // Registered on the application rather than an activity; it receives the lists that
        // queryMissOrderResult asks for.
        VivoUnionSDK.registerMissOrderEventHandler(ULApplication.getMApplication(), new MissOrderEventHandler() {

            @Override
            public void process(List<OrderResultInfo> orderResultInfoList) {
                ULLog.i("\u63a5\u6536\u672a\u5904\u7406\u8ba2\u5355\n" + orderResultInfoList.toString());
                deliverProduct(orderResultInfoList);//补发
            }
        });
    }

    /**
     * An order whose payment JSON is cached is delivered and reported on its own with isLocal
     * false. One with no cached JSON is collected and reported in the batch at the end with
     * isLocal true. If delivery throws, the order is neither reported nor removed, so it stays
     * cached.
     */
    private void deliverProduct(List<OrderResultInfo> orderResultInfoList) {
        // 游戏发货
        if (null != orderResultInfoList && !orderResultInfoList.isEmpty()) {
            List<String> transNoList = new ArrayList<>();
            for (int index = 0; index < orderResultInfoList.size(); ++index) {
                OrderResultInfo orderResultInfo = orderResultInfoList.get(index);
                String payInfo = getPayCacheInfo(NorroViaManager.getGameActivity(), orderResultInfo.getCpOrderNumber());
                if (payInfo != null && !payInfo.equals("")) {
                    try {
                        JsonObject payInfoJson = JsonObject.readFrom(payInfo);
                        String payId = ULTool.GetJsonVal(payInfoJson, "payId", "");
                        String userData = ULTool.GetJsonVal(payInfoJson, "userData", "");

                        // Looks up the product entry for this payId in the object the callback
                        // supplies.
                        JsonObject payInfoObj = ULTool.GetJsonValObject(callback.getPayInfoObj(CHANNEL_PAY_INFO_OBJ_NAME), payId, null);
                        // Price is stored in hundredths: a "price" of "600" gives 6.0, and a
                        // missing price gives the default "0", so 0.0.
                        float payPrice = Float.parseFloat(ULTool.GetJsonVal(payInfoObj, "price", "0")) / 100f;

                        JsonObject paramsJson = new JsonObject();
                        paramsJson.add("userData", userData);
                        paramsJson.add("payId", payId);
                        // Code 1 marks the reissued order as paid in the prePayResult call.
                        paramsJson.add("code", 1);
                        paramsJson.add("msg", "补发成功");
                        ULLog.i(TAG, "补发成功");
                        NorroViaManager.JsonRpcCall("/c/prePayResult", paramsJson);
                        // Event arguments are "2", the TAG, an empty string, the price in whole
                        // units and "success".
                        ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(
                                String.valueOf(2),
                                TAG,
                                "",
                                String.valueOf(payPrice),
                                "success"));

                        reportOrderComplete(orderResultInfo.getTransNo());
                        removePayCacheInfo(NorroViaManager.getGameActivity(), orderResultInfo.getCpOrderNumber());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    transNoList.add(orderResultInfo.getTransNo());
                }
            }
            // Called once after the loop; an empty list is skipped by the overload.
            reportOrderComplete(transNoList);
        }
    }

    public void queryMissOrderResult() {
        // The results arrive asynchronously in the handler registered by
        // registerMissOrderEventHandler.
        VivoUnionSDK.queryMissOrderResult(openId);
    }


    /**
     * @param transNoList
     * @Title: reportOrderComplete
     * @Description: 集成渠道订单在发货完成后，需要调用此接口上报发货状态给登录SDK。此接口需在收到SDK的支付回调时调用
     */
    public static void reportOrderComplete(List<String> transNoList) {
        // A null or empty list makes no SDK call.
        if (null != transNoList && !transNoList.isEmpty()) {
            VivoUnionSDK.reportOrderComplete(transNoList, true);
        }
    }

    /**
     * @param transNo
     * @Title: reportOrderComplete
     * @Description: 用于确认补单成功后，游戏方反馈补单结果
     */
    public static void reportOrderComplete(String transNo) {
        // The single-order form defaults isLocal to false, as used on the pay-success and
        // delivered-reissue paths.
        reportOrderComplete(transNo, false);
    }

    /**
     * @param transNo 订单id
     * @Title: reportOrderComplete
     * @Description: 用于确认补单成功后，游戏方反馈补单结果。
     */
    public static void reportOrderComplete(String transNo, boolean isLocal) {
        // Null or empty numbers are dropped without calling the SDK.
        if (TextUtils.isEmpty(transNo)) {
            return;
        }
        List<String> list = new ArrayList<String>();
        list.add(transNo);
        VivoUnionSDK.reportOrderComplete(list, isLocal);
    }

    /**
     * 保存付费信息
     *
     * @param act          获取上下文
     * @param cpOrderNo    游戏订单号
     * @param jsonPayInfo  json格式的支付信息
     */
    private void savePayCacheInfo(Activity act, String cpOrderNo, String jsonPayInfo) {
        // One entry per order number; saving the same number again replaces the JSON.
        ULSharedInfo.getInstance().putString(act, PAY_SHARED_NAME, cpOrderNo, jsonPayInfo);
    }

    /**
     * 获取付费信息
     *
     * @param context   获取上下文
     * @param cpOrderNo 游戏订单号
     * @return json格式的支付信息
     */
    private String getPayCacheInfo(Activity context, String cpOrderNo) {
        // Returns "" when nothing is cached, which deliverProduct treats the same as null.
        return ULSharedInfo.getInstance().getString(context, PAY_SHARED_NAME, cpOrderNo, "");
    }

    /**
     * 移除与之对应的付费信息
     *
     * @param act       获取上下文
     * @param cpOrderNo 游戏订单号
     */
    private void removePayCacheInfo(Activity act, String cpOrderNo) {
        ULSharedInfo.getInstance().remove(act, PAY_SHARED_NAME, cpOrderNo);
    }

    public void addBackboard() {
        // Each call builds a new layer and overwrites the field, so only the latest layer can be
        // taken off by removeBackboard.
        backboard = new FrameLayout(NorroViaManager.getGameActivity());
        // Being clickable, the black layer takes the touches meant for the views beneath it.
        backboard.setClickable(true);
        backboard.setBackgroundColor(Color.BLACK);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        NorroViaManager.getGameActivity().addContentView(backboard, params);
    }

    public void removeBackboard() {
        if (backboard != null) {
            // The parent check covers a layer that is already detached, and clearing the field
            // makes a second call do nothing.
            ViewGroup parentView = (ViewGroup) backboard.getParent();
            if (parentView != null) {
                parentView.removeView(backboard);
            }
            backboard = null;
        }
    }

    public void getRealNameInfo(Activity activity) {
        VivoUnionSDK.getRealNameInfo(activity, new VivoRealNameInfoCallback(){
            @Override
            public void onGetRealNameInfoSucc(boolean isRealName, int age) {
                ULLog.i("isRealName:" + isRealName +";age:" + age);
                // Created only on success and kept in the field, so a new login can cancel it
                // before it runs.
                mAntiAddictionFlagTask = new TimerTask() {
                    @Override
                    public void run() {
                        //延迟5000ms后重置防沉迷流程标记
                        onAntiAddictionProcess = false;
                    }
                };
                // onAntiAddictionProcess therefore stays true for 5000 ms after the real-name
                // result arrives.
                mTimer.schedule(mAntiAddictionFlagTask, 5000);
                // A real-name user gives "success" and any other user gives "skip"; only the
                // failure callback gives "fail".
                if(isRealName){
                    ulVivo.onCheckRealNameResult("success");
                }else{
                    ulVivo.onCheckRealNameResult("skip");
                }
            }

            @Override
            public void onGetRealNameInfoFailed() {
                ULLog.i("ULWeiVoSdk:"+"onGetRealNameInfoFailed");
                // No reset task is scheduled on failure, so onAntiAddictionProcess stays as it
                // was.
                ulVivo.onCheckRealNameResult("fail");
            }
        });
    }

    public boolean isOnLoginProcess() {
        return onLoginProcess;
    }

    public boolean isOnAntiAddictionProcess() {
        return onAntiAddictionProcess;
    }

    public void cancelLoginFlagTask() {
        // Clearing the field after cancel makes repeated calls do nothing.
        if (mAntiAddictionFlagTask != null) {
            mAntiAddictionFlagTask.cancel();
            mAntiAddictionFlagTask = null;
        }
    }

}
