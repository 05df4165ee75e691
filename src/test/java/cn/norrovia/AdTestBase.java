package cn.norrovia;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norrovia.base.ULApplication;
import cn.norrovia.base.ULConfig;

import com.eclipsesource.json.Json;


import java.util.ArrayList;

/** Ad requests as the game sends them, and applications that start with another ad config. */
public abstract class AdTestBase extends ULTestBase {

    protected void open(String type, String userData) {
        // type and userData go into the JSON unescaped, so they must not contain quotes or
        // backslashes.
        run("{\"cmd\":\"/c/openAdv\",\"data\":{\"type\":\"" + type + "\",\"userData\":\"" + userData + "\"}}");
    }

    protected void close(String type) {
        run("{\"cmd\":\"/c/closeAdv\",\"data\":{\"type\":\"" + type + "\"}}");
    }

    protected int code(String cmd) {
        // A result is -1 when the answer has no code.
        return answer(cmd).getInt("code", -1);
    }

    protected int count(String text) {
        // The limit -1 keeps trailing empty pieces, so a match at the very end counts: "a,b," with
        // "," gives 2.
        return output().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    /** The shown view with this text, or null. */
    protected TextView shown(String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitive substrings, so the exact-text check below is
        // needed.
        device.top().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // isShown skips views that are hidden themselves or inside a hidden parent.
            if (v.isShown() && text.contentEquals(((TextView) v).getText())) {
                return (TextView) v;
            }
        }
        return null;
    }

    /** Types the param into the module-check ad panel. */
    protected void param(String p) {
        ((TextView) ((ViewGroup) shown("广告参数:").getParent()).getChildAt(1)).setText(p);
    }

    /** No ad media id. */
    public static class NoMediaId extends ULApplication {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            // attachBaseContext runs before onCreate, so start-up code already sees the changed
            // config.
            ULConfig.getConfigJsonObject().set("s_sdk_adv_vivo_appid", "");
        }
    }

    /** The native banner is the first banner and the native express the first inter. */
    public static class NativeFirst extends ULApplication {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            ULConfig.getConfigJsonObject().set("adv_list", Json.array("ULAdvVivoNativeBanner_nban01", "ULAdvVivoExpress_exp01"));
        }
    }

    /** Empty position ids: every load fails. */
    public static class EmptyIds extends ULApplication {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            // The part after '_' is the position id, which is empty here.
            ULConfig.getConfigJsonObject().set("adv_list", Json.array("ULAdvVivoNativeBanner_", "ULAdvVivoInterVideo_", "ULAdvVivoVideo_"));
        }
    }
}
