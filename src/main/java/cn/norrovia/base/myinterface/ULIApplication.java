package cn.norrovia.base.myinterface;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Application-level hooks for a channel; ULApplication forwards its callbacks to every class of
 * config "application_list".
 */
public interface ULIApplication {

    void onFakeAttachBaseContext(Context base);

    void onFakeCreate();

    void onFakeTerminate();

    void onFakeConfigurationChanged(Configuration newConfig);

    void onFakeLowMemory();

    /**
     * level is forwarded as the Application received it, one of the ComponentCallbacks2
     * TRIM_MEMORY levels.
     */
    void onFakeTrimMemory(int level);
}
