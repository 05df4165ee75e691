/*
 * Adds a draggable floating ball and its menu panel on top of the game activity. On module init it
 * gets the game activity, registers an event listener, builds a config with the KF, policy and
 * more-game buttons off, and sets up the singleton menu. The ball is added to the window only when
 * "eventSetVersion" is dispatched. After that, onResume shows the ball and onPause hides it.
 * onDestroy and onDisposeModule remove the views and reset the menu.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.ULModuleBase;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.myinterface.ULILifeCycle;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.module.sdk.floatview.ULAgeLevelFloatConfig;
import cn.norrovia.module.sdk.floatview.ULAgeLevelFloatMenu;

import com.eclipsesource.json.JsonObject;

public class ULAgeLevelFloat extends ULModuleBase implements ULILifeCycle {

    private static final String TAG = "ULAgeLevelFloat";
    /**
     * Set once in onInitModule; the menu later casts this context to Activity for UI-thread work
     * and view insertion.
     */
    private Activity mActivity;

    @Override
    public void onInitModule() {
        ULLog.i(TAG, "onInitModule");
        mActivity = NorroViaManager.getGameActivity();
        // The listener is registered before initFloat, so an early dispatch reaches show(); show()
        // returns early until init has set its flag.
        addListener();
        initFloat(mActivity);
    }

    private void initFloat(Activity activity) {
        ULAgeLevelFloatConfig config = new ULAgeLevelFloatConfig.Builder()
                .setDebug(ULLog.getLog())
                .setShowKF(false)//显示客服入口按钮
                .setShowPolicyAndPer(false)//显示隐私政策和权限按钮
                .setShowMoreGame(false)//显示更多游戏按钮
                .build();
        // init() does nothing if the menu is already initialized or the activity is null. After
        // close() has reset the flag, calling it again rebuilds the ball and panel.
        ULAgeLevelFloatMenu.getInstance().init(activity, config);
    }

    private void showFloatMenu() {
        ULAgeLevelFloatMenu.getInstance().show();
    }

    private void addListener() {
        // Each dispatch calls show(), which adds the ball only while IS_SHOW_BALL is false, so
        // repeat events while the ball is up change nothing.
        ULEventDispatcher.getInstance().addEventListener(
                "eventSetVersion", -1,
                new ULEvent.EventCallBack() {
                    @Override
                    public void callEvent(ULEvent event) {
                        showFloatMenu();
                    }
                });
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        // display() keeps the ball hidden while the menu panel is open, so resuming with the menu
        // up leaves only the panel visible.
        ULAgeLevelFloatMenu.getInstance().display();
    }

    @Override
    public void onPause() {
        // hide() only sets the ball GONE; it stays attached to the window manager, so display()
        // can bring it back without re-adding it.
        ULAgeLevelFloatMenu.getInstance().hide();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onDestroy() {
        // close() returns early when the menu is not initialized, so whichever of onDestroy or
        // onDisposeModule runs later finds nothing left to remove.
        ULAgeLevelFloatMenu.getInstance().close();
    }

    @Override
    public void onDisposeModule() {
        ULLog.e(TAG, "onDisposeModule");
        ULAgeLevelFloatMenu.getInstance().close();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject json) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String jsonRpcRequest) {
        return null;
    }

    @Override
    public String onJsonAPI(String request) {
        return null;
    }
}
