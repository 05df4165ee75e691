/*
 * The application that sets up the SDK in two steps. attachBaseContext loads the config and
 * creates the channel application objects named in "application_list". onCreate then records the
 * application, tracks the current activity, calls each object's onFakeCreate, and finally calls
 * NorroViaManager.init. The other application callbacks are forwarded to each object in list
 * order. The config has to load first because both the list and NorroViaManager read it.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

import cn.norrovia.base.myinterface.ULIApplication;

/**
 * The manifest's application: loads the config, runs the channel application classes of
 * "application_list", tracks the current activity and starts NorroViaManager.
 */
public class ULApplication extends Application {

    private static final String TAG = "ULApplication";
    private static Application mApplication;
    /**
     * Set on create and on resume; cleared on destroy only when it is still the activity being
     * destroyed.
     */
    private static Activity currentActivity;

    private final List<ULIApplication> applicationList = new ArrayList<ULIApplication>();

    public static Application getMApplication() {
        return mApplication;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loaded before the list is created, since createApplicationList reads it.
        ULConfig.init(base);
        createApplicationList();
        for (ULIApplication app : applicationList) {
            app.onFakeAttachBaseContext(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The identity check keeps the destruction of a background activity from clearing
                // the one in front.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
        for (ULIApplication app : applicationList) {
            app.onFakeCreate();
        }
        // Runs after every onFakeCreate, once the activity callbacks are registered.
        NorroViaManager.init();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (ULIApplication app : applicationList) {
            app.onFakeTerminate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (ULIApplication app : applicationList) {
            app.onFakeConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (ULIApplication app : applicationList) {
            app.onFakeLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        for (ULIApplication app : applicationList) {
            app.onFakeTrimMemory(level);
        }
    }

    // creates each class of config "application_list" (full class names)
    private void createApplicationList() {
        // Unlike module_list, entries are full class names. A missing key means no objects, and
        // nothing is logged.
        JsonValue list = ULConfig.getConfigJsonObject().get("application_list");
        if (list == null) {
            return;
        }
        for (JsonValue item : list.asArray()) {
            try {
                // A class that fails to load or construct is logged and skipped.
                applicationList.add((ULIApplication) Class.forName(item.asString()).getDeclaredConstructor().newInstance());
            } catch (Exception e) {
                ULLog.e(TAG, "create " + item + " failed: " + e);
            }
        }
    }
}
