/*
 * Lists the activity lifecycle, result, intent and window callbacks a module can receive; a class
 * implementing it must define all thirteen methods, leaving empty any it does not need.
 */
package cn.norrovia.base.myinterface;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Game activity callbacks, forwarded by NorroViaManager to the modules that implement it.
 */
public interface ULILifeCycle {

    /**
     * Takes no Bundle, so saved instance state never reaches modules through this hook.
     */
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onDestroy();

    void onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onWindowFocusChanged(boolean hasFocus);

    void onAttachedToWindow();

    void onConfigurationChanged(Configuration newConfig);
}
