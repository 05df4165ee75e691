/*
 * Shows a Vivo native ad as a custom splash screen on the splash activity. showAdv arms a 3-second
 * timeout and asks the shared native manager for an ad item, and whichever comes first wins: the
 * load callback or the timeout. The `splashRequestTimer` field being non-null is the flag that
 * decides this. On success, showSplashView inflates the layout, fills it from the response and
 * starts a 5-second countdown through ScheduledManager. The countdown ends by asking the splash
 * activity to jump, and the skip button does the same after a 200 ms delay.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.adv.ULAdvINativeItemCallBack;
import cn.norrovia.base.adv.ULAdvINativeItemProvider;
import cn.norrovia.base.adv.ULAdvINativeObjectItem;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvNativeManager;
import cn.norrovia.base.adv.ULAdvNativeResponseDataItem;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.CPResourceUtil;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.timer.schedule.Job;
import cn.norrovia.utils.timer.schedule.ScheduledManager;
import cn.norrovia.utils.timer.trigger.SimpleTrigger;
import cn.norrovia.utils.timer.trigger.Trigger;

import com.bumptech.glide.Glide;
import com.eclipsesource.json.JsonObject;
import com.vivo.ad.nativead.NativeResponse;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ULAdvVivoNativeSplash extends ULAdvVivoNativeBase {
    private static final String TAG = ULAdvVivoNativeSplash.class.getSimpleName();
    private ULAdvNativeManager nativeManager;
    /**
     * Seconds left on the countdown. It is set to 5 when a splash view is shown and when the
     * countdown reaches 0.
     */
    private int secondsLeft = 5;
    private TextView textView;

    public ULAdvVivoNativeSplash(String code) {
        // The advert key is the class name, an underscore and the code, so code "123" gives
        // "ULAdvVivoNativeSplash_123".
        super(code, ULAdvManager.typeExp.splash.name(), String.format("%s%s%s", ULAdvVivoNativeSplash.class.getSimpleName(), "_", code));
    }

    @Override
    public void receiveInitState(boolean state) {
        initState = state;
        if (initState) {
            initAdv();
        }
    }

    @Override
    protected void initAdv() {
        preLoadState = 1;
        nativeManager = ULAdvVivo.getNativeManager();
        ULAdvINativeItemProvider vivoAdvINativeItemProvider = nativeManager.getProviderByParam(getArg());
        if (vivoAdvINativeItemProvider == null) {
            ULAdvINativeItemProvider iNativeItemProvider = new ULAdvINativeItemProvider() {
                @Override
                public ULAdvINativeObjectItem getItem(Activity activity, String param, ULAdvINativeItemCallBack callBack) {
                    return new ULAdvVivoNativeItem(activity, param, callBack);
                }
            };
            nativeManager.bindNativeObjectItem(getArg(), iNativeItemProvider);
        }
    }

    @Override
    public void showAdv(final JsonObject showData) {
        if (ULSplashActivity.splashActivity == null) {
            ULLog.e(TAG, "开屏activity载体已被释放，无法展示开屏广告");
            return;
        }
        if (!initState) {
            ULLog.e(TAG, "sdk未初始化，或初始化失败");
            ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), "sdk未初始化，或初始化失败", showData);
            return;
        }
        // The timer is started before the request so that a callback arriving at once still finds
        // it non-null and is allowed to act.
        startSplashRequestTimer(showData);
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getArg()));
        nativeManager.getAdvItem(ULSplashActivity.splashActivity, getArg(), showData, new ULAdvNativeManager.ULAdvINativeCallBack() {
            @Override
            public void onLoadSuccess(JsonObject showData, String returnCode, ULAdvNativeResponseDataItem dataItem) {
                ULLog.i(TAG, "onLoadSuccess:" + returnCode);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onLoadSuccess", getArg()));
                if (ULSplashActivity.splashActivity == null) {
                    return;
                }
                // A null timer means the timeout has already reported a skip, so a late success is
                // dropped and nothing is shown.
                if (splashRequestTimer != null) {
                    ULLog.d(TAG, "定时任务内有回调，取消定时");
                    stopTimer();
                    setOpened(true);
                    ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
                    showSplashView(ULSplashActivity.splashActivity, dataItem, showData);
                }
            }

            @Override
            public void onLoadFailed(JsonObject showData, String code, String errMsg) {
                ULLog.e(TAG, "onLoadFailed:" + errMsg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onLoadFailed", getArg(), errMsg));
                // The request failure is always reported, but the skip is reported only if the
                // timeout has not already sent one.
                ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), errMsg);
                if (ULSplashActivity.splashActivity == null) {
                    return;
                }
                if (splashRequestTimer != null) {
                    ULLog.d(TAG, "定时任务内有回调，取消定时");
                    stopTimer();
                    ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), errMsg, showData);
                }
            }
        });
    }

    /**
     * Non-null only between startSplashRequestTimer and stopTimer; both load callbacks and the
     * timeout test it to decide which of them settles the request.
     */
    private Timer splashRequestTimer;
    private TimerTask timerTask;

    private void startSplashRequestTimer(final JsonObject showData) {
        ULLog.i(TAG, "startSplashRequestTimer: 启动一个定时");
        splashRequestTimer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                ULLog.i(TAG, "startSplashRequestTimer: 定时时间到了还未取消");
                cancel();
                // This runs on the Timer thread. The timer is checked, stopped and the skip
                // reported on the main looper, where the load callbacks run, so only the first of
                // them acts, also once the splash activity is released.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (splashRequestTimer != null) {
                            stopTimer();
                            ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), "request time is too lang", showData);
                        }
                    }
                });
            }
        };
        // Waits 3000 ms with a 1 ms period, but the task cancels itself on its first run, so it
        // fires once.
        splashRequestTimer.schedule(timerTask, 3000, 1);
    }

    /**
     * Needs both fields non-null, so every caller checks splashRequestTimer first; clearing them
     * is what makes later callbacks no-ops.
     */
    private void stopTimer() {
        splashRequestTimer.cancel();
        timerTask.cancel();
        splashRequestTimer = null;
        timerTask = null;
    }

    @Override
    protected void receiveMainActivityCreate() {

    }

    @Override
    protected void receiveSetVersion() {

    }

    @Override
    public void onDisposeModule() {

    }

    private void showSplashView(final Activity act, final ULAdvNativeResponseDataItem dataItem, final JsonObject showData) {
        NativeResponse response = (NativeResponse) dataItem.getResponse();
        LayoutInflater inflater = LayoutInflater.from(act);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Only the exact value "landscape" picks the landscape layout; any other value, and a
        // missing key (default ""), gives portrait.
        String ori = ULTool.GetJsonVal(ULTool.getMergeJsonObjectByCopAndConfig(), "screen_orientation", "");
        int layoutId = CPResourceUtil.getLayoutId(act, "landscape".equals(ori) ? "ul_native_splash_layout_landscape" : "ul_native_splash_layout_portrait");
        View splashLayout = inflater.inflate(layoutId, null);
        // The views below are looked up through the activity, so the data item's container must
        // already be in the activity's view tree or findViewById returns null.
        dataItem.getContainerView().addView(splashLayout, params);
        // Kept in a field because each countdown tick rewrites this text.
        textView = act.findViewById(CPResourceUtil.getId(act, "ul_native_time_text"));
        textView.setText("5s");
        secondsLeft = 5;
        // The first tick comes 1 s later and shows "4s"; the fifth tick reaches 0 and ends the
        // countdown.
        scheduleCountdown();
        TextView skipText = act.findViewById(CPResourceUtil.getId(act, "ul_native_skip_text"));
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the countdown so that it cannot also request the jump after the delayed
                // dismissal.
                ScheduledManager.getInstance().cancel("setTimeName");
                onNativeSplashAdDismissedDelay();
            }
        });
        ULSplashActivity.splashActivity.findViewById(CPResourceUtil.getId(ULSplashActivity.splashActivity, "ul_native_content_layout")).setVisibility(View.VISIBLE);
        ImageView logoImage = ULSplashActivity.splashActivity.findViewById(CPResourceUtil.getId(ULSplashActivity.splashActivity, "ul_native_logo_image"));
        Glide.with(act).load(getUrl(response)).into(logoImage);
        TextView titleText = act.findViewById(CPResourceUtil.getId(act, "ul_native_title"));
        titleText.setText(getTitle(response));
        TextView descText = act.findViewById(CPResourceUtil.getId(act, "ul_native_desc"));
        descText.setText(getDesc(response));
        ULSplashActivity.setSplashShown(true);
        // The same object is sent with the click, show and success reports; adSource is always
        // empty here.
        final JsonObject data = new JsonObject();
        data.set("title", getTitle(response));
        data.set("desc", getDesc(response));
        data.set("url", getUrl(response));
        data.set("targetTitle", getTargetTitle(response));
        data.set("adSource", "");
        splashLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataItem.onClick();
                ULAdvManager.responseClickNativeAdvResult(showData, 1, "点击成功");
                ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击", data, showData);
            }
        });
        // In module-check mode the data goes to dispatchFailMsgToMc and no show or success is
        // reported, though the countdown and click handlers are already active.
        if (ULTool.GetJsonValBoolean(showData, "isModuleCheck", false)) {
            dispatchFailMsgToMc("eventShowVivoAdvCallBack", data.toString());
            return;
        }
        ULAdvManager.responseOpenNativeAdvResult(showData, getAdvType(), 1, "加载原生广告数据成功", data);
        ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
        ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", data, getShowData());
    }

    private void scheduleCountdown() {
        // Cancelling any pending trigger with this name keeps a single tick queued, even when a
        // new splash view restarts the countdown.
        ScheduledManager.getInstance().cancel("setTimeName");
        SimpleTrigger trigger = new SimpleTrigger("setTimeName", new Date(System.currentTimeMillis() + 1000), new Job() {
            @Override
            public void execute(Trigger t) {
                // The job is posted to the main looper because it updates textView.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        secondsLeft = secondsLeft - 1;
                        textView.setText(secondsLeft + "s");
                        if (secondsLeft > 0) {
                            scheduleCountdown();
                        } else {
                            // At 0 the count goes back to 5, and the jump is requested only if the
                            // splash activity is not paused; this path makes no later attempt.
                            secondsLeft = 5;
                            if (!ULSplashActivity.isPaused()) {
                                onNativeSplashAdDismissed();
                            }
                        }
                    }
                });
            }
        });
        ScheduledManager.getInstance().schedule(trigger);
    }

    public void onNativeSplashAdDismissed() {//展示广告结束，准备跳转到主界面
        // Requests the jump from the splash activity to the main screen.
        ULSplashActivity.calcCanJump(true);
    }

    private void onNativeSplashAdDismissedDelay() {//展示广告结束，准备跳转到主界面
        // Clears the opened flag first, then cancels any pending dismissal so repeated taps on
        // skip still schedule only one, 200 ms later, on the main looper.
        setOpened(false);
        ScheduledManager.getInstance().cancel("onNativeSplashAdDismissedDelay");
        SimpleTrigger trigger = new SimpleTrigger("onNativeSplashAdDismissedDelay", new Date(System.currentTimeMillis() + 200), new Job() {
            @Override
            public void execute(Trigger t) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onNativeSplashAdDismissed();
                    }
                });
            }
        });
        ScheduledManager.getInstance().schedule(trigger);
    }
}
