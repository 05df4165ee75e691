package cn.norrovia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import cn.norrovia.base.ULConfig;
import cn.norrovia.base.ULLog;

/**
 * Shared helpers: null-safe JSON getters, config access, order numbers and small UI helpers.
 */
public class ULTool {

    private static final String TAG = "ULTool";
    private static final AtomicInteger ORDER_COUNTER = new AtomicInteger(0);
    private static final Random RANDOM = new Random();

    /**
     * String member of obj; numbers give their text, anything else the default.
     */
    public static String GetJsonVal(JsonObject obj, String key, String def) {
        JsonValue value = getMember(obj, key);
        if (value == null) {
            return def;
        }
        if (value.isString()) {
            return value.asString();
        }
        if (value.isNumber()) {
            return value.toString();
        }
        return def;
    }

    public static boolean GetJsonValBoolean(JsonObject obj, String key, boolean def) {
        JsonValue value = getMember(obj, key);
        if (value == null || !value.isBoolean()) {
            return def;
        }
        return value.asBoolean();
    }

    /**
     * Int member of obj; a numeric string is accepted too.
     */
    public static int GetJsonValInt(JsonObject obj, String key, int def) {
        return toInt(getMember(obj, key), def);
    }

    public static JsonObject GetJsonValObject(JsonObject obj, String key, JsonObject def) {
        JsonValue value = getMember(obj, key);
        if (value == null || !value.isObject()) {
            return def;
        }
        return value.asObject();
    }

    /**
     * A number (or numeric string) as float; v may be null.
     */
    public static float asFloat(JsonValue v, float def) {
        if (v == null) {
            return def;
        }
        try {
            if (v.isNumber()) {
                return v.asFloat();
            }
            if (v.isString()) {
                return Float.parseFloat(v.asString().trim());
            }
        } catch (NumberFormatException e) {
            return def;
        }
        return def;
    }

    /**
     * Config merged with the online (cop) config; this program has no online config.
     */
    public static JsonObject getMergeJsonObjectByCopAndConfig() {
        return ULConfig.getConfigJsonObject();
    }

    public static int getMergeJsonConfigInt(String key, int def) {
        return GetJsonValInt(getMergeJsonObjectByCopAndConfig(), key, def);
    }

    /**
     * A copy of a with b's members set over it; deep merges objects found in both.
     */
    public static JsonObject mergeJson(JsonObject a, JsonObject b, boolean deep) {
        if (a == null) {
            return b == null ? null : new JsonObject(b);
        }
        if (b == null) {
            return a;
        }
        JsonObject result = new JsonObject(a);
        for (JsonObject.Member member : b) {
            JsonValue old = result.get(member.getName());
            JsonValue value = member.getValue();
            if (deep && old != null && old.isObject() && value.isObject()) {
                result.set(member.getName(), mergeJson(old.asObject(), value.asObject(), true));
            } else {
                result.set(member.getName(), value);
            }
        }
        return result;
    }

    /**
     * A cp order number, unique per call: time, a counter and a random part.
     */
    public static String createOrderNo(Context context) {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        int count = ORDER_COUNTER.incrementAndGet() % 10000;
        int rand;
        synchronized (RANDOM) {
            rand = RANDOM.nextInt(10000);
        }
        return String.format(Locale.US, "%s%04d%04d", time, count, rand);
    }

    public static String getAppName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getApplicationInfo();
            CharSequence label = context.getPackageManager().getApplicationLabel(info);
            return label == null ? "" : label.toString();
        } catch (Exception e) {
            ULLog.e(TAG, "getAppName: " + e);
            return "";
        }
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String[] getStrArray(String... items) {
        return items == null ? new String[0] : items.clone();
    }

    /**
     * A non-cancelable dialog with a title, a message and one button.
     */
    public static void showDialog(final Activity activity, final String title, final String msg,
                                  final String button, final DialogInterface.OnClickListener listener) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton(button, listener)
                        .show();
            }
        });
    }

    public static void showToast(final Context context, final String msg) {
        if (context == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    private static JsonValue getMember(JsonObject obj, String key) {
        if (obj == null || key == null) {
            return null;
        }
        JsonValue value = obj.get(key);
        if (value == null || value.isNull()) {
            return null;
        }
        return value;
    }

    private static int toInt(JsonValue value, int def) {
        if (value == null) {
            return def;
        }
        try {
            if (value.isNumber()) {
                return (int) value.asDouble();
            }
            if (value.isString()) {
                return (int) Double.parseDouble(value.asString().trim());
            }
        } catch (NumberFormatException e) {
            return def;
        }
        return def;
    }
}
