/*
 * Static helpers for the SDK: JSON getters that fall back to a default on a null object, a missing
 * or JSON-null member, or a value of the wrong type; reads of the merged config; order numbers;
 * and device and UI utilities. The private getMember and toInt do the shared null and type
 * handling for the getters. showDialog and showToast move their view work onto the main thread, so
 * callers may use them from any thread.
 */
package cn.norrovia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import cn.norrovia.base.ULConfig;

/**
 * Shared helpers: null-safe JSON getters, config access, order numbers and small UI helpers.
 */
public class ULTool {

    /**
     * Counts createOrderNo calls; only its value modulo 10000 enters the number.
     */
    private static int orderCounter = 0;
    private static final Random RANDOM = new Random();

    /**
     * String member of obj; numbers give their text, anything else the default.
     */
    public static String GetJsonVal(JsonObject obj, String key, String def) {
        // getMember turns a null object, a missing key and a JSON null into null, so this one
        // check covers all three.
        JsonValue value = getMember(obj, key);
        if (value == null) {
            return def;
        }
        if (value.isString()) {
            return value.asString();
        }
        if (value.isNumber()) {
            // A number keeps its JSON text, so 3 gives "3" and 1.5 gives "1.5".
            return value.toString();
        }
        return def;
    }

    public static boolean GetJsonValBoolean(JsonObject obj, String key, boolean def) {
        JsonValue value = getMember(obj, key);
        // The string "true" is not a boolean here and gives def.
        if (value == null || !value.isBoolean()) {
            return def;
        }
        return value.asBoolean();
    }

    /**
     * Int member of obj; a numeric string is accepted too.
     */
    public static int GetJsonValInt(JsonObject obj, String key, int def) {
        // Fractions are truncated, so 2.9 and "2.9" both give 2.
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
                // trim lets " 1.5 " parse; a non-numeric string lands in the catch and gives def.
                return Float.parseFloat(v.asString().trim());
            }
        } catch (NumberFormatException e) {
            return def;
        }
        // Booleans, arrays and objects fall through to def.
        return def;
    }

    /**
     * Config merged with the online (cop) config; this program has no online config.
     */
    public static JsonObject getMergeJsonObjectByCopAndConfig() {
        return ULConfig.getConfigJsonObject();
    }

    public static int getMergeJsonConfigInt(String key, int def) {
        // A missing or non-numeric key gives def; numeric strings are parsed as in GetJsonValInt.
        return GetJsonValInt(getMergeJsonObjectByCopAndConfig(), key, def);
    }

    /**
     * A copy of a with b's members set over it (b null: a); deep is unused: its one caller merges flat.
     */
    public static JsonObject mergeJson(JsonObject a, JsonObject b, boolean deep) {
        if (b == null) {
            return a;
        }
        // a's members are copied into a new object, so a is not changed; a member of b with a name
        // already present replaces that value.
        JsonObject result = new JsonObject(a);
        for (JsonObject.Member member : b) {
            result.set(member.getName(), member.getValue());
        }
        return result;
    }

    /**
     * A cp order number, unique per call: time, a counter and a random part.
     */
    public static String createOrderNo(Context context) {
        // A 17-digit millisecond time stamp; Locale.US keeps the digits ASCII.
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        // Pre-increment makes the first call 1; call 10001 wraps to 1 and prints as "0001".
        int count = ++orderCounter % 10000;
        int rand = RANDOM.nextInt(10000);
        // Time plus two zero-padded 4-digit parts: count 7 and random 42 append "00070042", 25
        // characters in all.
        return String.format(Locale.US, "%s%04d%04d", time, count, rand);
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable.
        return info != null && info.isConnected();
    }

    public static String[] getStrArray(String... items) {
        // Returns the array Java builds from the varargs.
        return items;
    }

    public static void showDialog(Activity activity, String title, String msg, String button,
                                  DialogInterface.OnClickListener listener) {
        // Passes null text and listener for the second button.
        showDialog(activity, title, msg, button, listener, null, null);
    }

    /**
     * A non-cancelable dialog with a title, a message and one or two buttons.
     */
    public static void showDialog(final Activity activity, final String title, final String msg,
                                  final String button, final DialogInterface.OnClickListener listener,
                                  final String negButton, final DialogInterface.OnClickListener negListener) {
        // A null activity makes the call a no-op.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not cancelable: back and outside touches do not dismiss it, only its buttons.
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton(button, listener)
                        .setNegativeButton(negButton, negListener)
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
        // On the main thread the toast shows at once; otherwise it is posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /**
     * The member of obj (may be null) as it is, or "" when absent: request values copied into answers.
     */
    public static JsonValue getMemberOrEmpty(JsonObject obj, String key) {
        JsonValue value = obj == null ? null : obj.get(key);
        // Unlike getMember, a JSON null member is returned as it is; only a null object or an
        // absent key gives the empty string.
        return value == null ? Json.value("") : value;
    }

    private static JsonValue getMember(JsonObject obj, String key) {
        if (obj == null) {
            return null;
        }
        JsonValue value = obj.get(key);
        // A JSON null counts as missing, so the getters return their defaults for it.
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
                // The cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2; values beyond int
                // range clamp to its limits.
                return (int) value.asDouble();
            }
            if (value.isString()) {
                // Accepts numeric strings such as "12" or " 7.5 ", which gives 7.
                return (int) Double.parseDouble(value.asString().trim());
            }
        } catch (NumberFormatException e) {
            return def;
        }
        return def;
    }
}
