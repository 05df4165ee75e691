/*
 * Runs the launch flow: shows the privacy dialog unless the player already agreed, then asks
 * ULAdvManager to open a splash ad, and finally starts the class named by config "main_activity"
 * and finishes itself. The jump happens in calcCanJump, either at once when no splash ad opens or
 * later when ad code calls it from any thread. The static fields are shared between this instance
 * and those static calls: splashActivity names the live host, paused and jumpPending defer a jump
 * until onResume, and splashShown makes onResume retry the jump. Every lifecycle callback is
 * forwarded to each ad object that implements ULISplashLifeCycle.
 */
package cn.norrovia.launch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

import cn.norrovia.base.ULAgreement;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.myinterface.ULISplashLifeCycle;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

/**
 * The launcher: privacy dialog, then the splash ad, then the game activity (config
 * "main_activity").
 */
public class ULSplashActivity extends Activity {

    private static final String TAG = "ULSplashActivity";

    // the splash host for the splash ads; null once destroyed
    public static Activity splashActivity;

    /**
     * Set by onPause and cleared by onResume, onCreate and onDestroy of the current instance;
     * calcCanJump does not jump while it is true.
     */
    private static boolean paused = false;
    /**
     * A jump asked for while paused; onResume performs it.
     */
    private static boolean jumpPending = false;
    /**
     * Set by ad code through setSplashShown; makes onResume try the jump even when none is
     * pending.
     */
    private static boolean splashShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        // Set before goOn and the forwarding, so the ad objects and calcCanJump find this
        // instance; an older instance is then ignored by goOn's check and by onDestroy.
        splashActivity = this;
        // The statics outlive an earlier splash instance, so each creation starts from a clean
        // state.
        paused = false;
        jumpPending = false;
        splashShown = false;
        ULEventDispatcher.getInstance().dispatchEventWith("eventOnPermissionActivityLaunch", this);
        for (ULISplashLifeCycle item : getSplashLifeCycles()) {
            item.onSplashCreate(savedInstanceState);
        }
        // A player who agreed before skips the dialog and goes straight to the splash ad.
        if (ULAgreement.getInstance().isAgree(this)) {
            goOn();
        } else {
            showPrivacyDialog();
        }
    }

    private void showPrivacyDialog() {
        new AlertDialog.Builder(this)
                .setTitle("隐私政策")
                .setMessage("请阅读并同意隐私政策与用户协议后开始游戏。")
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The agreement is recorded before goOn, so isAgree returns true on later
                        // launches.
                        ULAgreement.getInstance().agree(ULSplashActivity.this);
                        goOn();
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ULAgreement.getInstance().refuse();
                        // Once finishing, both the posted goOn runnable and calcCanJump return
                        // without starting the game.
                        finish();
                    }
                })
                .show();
    }

    // posted, so that pending ad-SDK init callbacks run first
    private void goOn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The runnable runs later, and a newer instance may have replaced this one or the
                // player may have refused in the meantime.
                if (splashActivity != ULSplashActivity.this || isFinishing()) {
                    return;
                }
                JsonObject data = new JsonObject();
                data.set("type", "splash");
                // When openAdv returns true, the jump is left to a later calcCanJump call.
                if (!ULAdvManager.openAdv(data)) {
                    ULLog.i(TAG, "no splash ad, go to the game");
                    calcCanJump(true);
                }
            }
        });
    }

    /**
     * The splash is over: start the game activity, or wait for onResume while paused.
     */
    public static void calcCanJump(boolean canJump) {
        // Off the main thread, the call is re-posted to the main looper, so the statics and the
        // activity are only used there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    calcCanJump(true);
                }
            });
            return;
        }
        // Read once, so the null check and the start below use the same instance.
        Activity activity = splashActivity;
        // finishing: it jumped already (or the player refused)
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // For example, if the ad ends while the player is in another app, jumpPending becomes
        // true, and the next onResume clears paused and calls this again, which then starts the
        // game.
        if (paused) {
            jumpPending = true;
            return;
        }
        jumpPending = false;
        // With the default empty name Class.forName throws, the error is logged, and the splash
        // still finishes.
        String mainActivity = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "main_activity", "");
        try {
            activity.startActivity(new Intent(activity, Class.forName(mainActivity)));
        } catch (ClassNotFoundException e) {
            ULLog.e(TAG, "main_activity not found: " + mainActivity);
        }
        // Finishing makes any later call return at the isFinishing check, so the game is started
        // only once.
        activity.finish();
    }

    public static boolean isPaused() {
        return paused;
    }

    public static void setSplashShown(boolean shown) {
        splashShown = shown;
    }

    // the ad objects that take the splash callbacks
    private static List<ULISplashLifeCycle> getSplashLifeCycles() {
        // Built on each call, so the callbacks reach the ad objects registered at that moment.
        List<ULISplashLifeCycle> list = new ArrayList<ULISplashLifeCycle>();
        for (ULAdvObjectBase object : ULAdvManager.getAdvObjectList()) {
            if (object instanceof ULISplashLifeCycle) {
                list.add((ULISplashLifeCycle) object);
            }
        }
        return list;
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ULISplashLifeCycle item : getSplashLifeCycles()) {
            item.onSplashStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (ULISplashLifeCycle item : getSplashLifeCycles()) {
            item.onSplashRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the jump check below, otherwise calcCanJump would defer the jump again.
        paused = false;
        for (ULISplashLifeCycle item : getSplashLifeCycles()) {
            item.onSplashResume();
        }
        // a splash ad that was shown does not jump while paused (it may have ended meanwhile)
        if (jumpPending || splashShown) {
            calcCanJump(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        for (ULISplashLifeCycle item : getSplashLifeCycles()) {
            item.onSplashPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ULISplashLifeCycle item : getSplashLifeCycles()) {
            item.onSplashStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (ULISplashLifeCycle item : getSplashLifeCycles()) {
            item.onSplashDestroy();
        }
        // Only the current instance clears the statics; an older instance destroyed after a newer
        // onCreate leaves them alone.
        if (splashActivity == this) {
            splashActivity = null;
            paused = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ULISplashLifeCycle item : getSplashLifeCycles()) {
            item.onSplashActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (ULISplashLifeCycle item : getSplashLifeCycles()) {
            item.onSplashDispatchTouchEvent(ev);
        }
        // Ad objects see each touch before normal dispatch, and they cannot consume it.
        return super.dispatchTouchEvent(ev);
    }
}
