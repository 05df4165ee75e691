package cn.norrovia.base.myinterface;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * Splash activity callbacks, forwarded by ULSplashActivity to the ad objects that implement it.
 */
public interface ULISplashLifeCycle {

    void onSplashCreate(Bundle savedInstanceState);

    void onSplashStart();

    void onSplashRestart();

    void onSplashResume();

    void onSplashPause();

    void onSplashStop();

    void onSplashDestroy();

    /**
     * Gets the splash activity's result arguments unchanged.
     */
    void onSplashActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Called for each touch before the activity handles it; it cannot consume the touch.
     */
    void onSplashDispatchTouchEvent(MotionEvent ev);
}
