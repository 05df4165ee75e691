/*
 * Tracks whether the game was opened from the game center app and reports this to the host through
 * JsonRpcCall. init reads the feature flag from config. The launch source comes from the
 * fromPackage extra of the start intent or a new intent. Mode "2" is reported on resume and on new
 * intents only while both the flag and the launch source hold, and openVivoGameCenter opens the
 * game center through a deep-link URI.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.norrovia.base.ULConfig;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

public class ULVivoGameCenter {

    /**
     * False until init runs, then true only when the config value is exactly "1"; a missing key
     * defaults to "0".
     */
    public static boolean SUPPORT;

    /**
     * Static state shared by all callers; it changes only through updateLaunchFromGameCenter.
     */
    private static boolean launchFromGameCenter;
    private static final String GAME_CENTER_PACKAGE = "com.vivo.game";
    private static final String TAG = "ULVGameCenter";

    private ULVivoGameCenter() {
    }

    public static void init() {
        SUPPORT = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_vivo_game_center_privilege_enabled", "0").equals("1");
    }

    /**
     * 启动页Activity启动时调用，记录启动来源
     */
    public static void onPermissionActivityLaunch(Activity activity) {
        updateLaunchFromGameCenter(activity.getIntent());
    }

    public static void onGameResume() {
        if (SUPPORT && launchFromGameCenter) {
            JsonObject updateInfoObj = new JsonObject();
            updateInfoObj.set("vivoGameCenterMode", "2");
            NorroViaManager.JsonRpcCall("/c/updateVivoGameCenterMode", updateInfoObj);
        }
    }

    public static void onGameNewIntent(Intent intent) {
        updateLaunchFromGameCenter(intent);
        if (SUPPORT && launchFromGameCenter) {
            JsonObject updateInfoObj = new JsonObject();
            updateInfoObj.set("vivoGameCenterMode", "2");
            NorroViaManager.JsonRpcCall("/c/updateVivoGameCenterMode", updateInfoObj);
        }
    }

    /**
     * 记住聚合页是否是vivo游戏中心启动
     */
    private static void updateLaunchFromGameCenter(Intent intent) {
        // A null intent leaves the previous launch source unchanged.
        if (intent != null) {
            String from = intent.getStringExtra("fromPackage");
            ULLog.i(TAG, "from:" + from);
            // Only an exact match with the game center package sets the flag; any other or missing
            // value clears it.
            if (!TextUtils.isEmpty(from) && from.equals(GAME_CENTER_PACKAGE)) {
                launchFromGameCenter = true;
            } else {
                launchFromGameCenter = false;
            }
        }
    }

    /**
     * 判断聚合页是否是vivo游戏中心启动
     */
    public static boolean isLaunchFromGameCenter() {
        return launchFromGameCenter;
    }

    /**
     * 启动游戏中心
     */
    public static boolean openVivoGameCenter(Activity activity, String packageName) {
        try {
            // The package name fills both pkgName and the suffix of t_from, so com.example.game
            // gives t_from=Privilege_com.example.game.
            String uri = "vivogame://game.vivo.com/openjump?j_type=1&pkgName=" + packageName + "&t_from=Privilege_" + packageName;

            Uri gameCenter = Uri.parse(uri);
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK starts the game center in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(gameCenter);

            activity.startActivity(intent);

            // True only means startActivity did not throw. When no app handles the URI, the
            // exception is caught and false is returned.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
