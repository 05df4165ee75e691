/*
 * Stores and reads string values in named SharedPreferences files through one lazily created
 * instance; each call opens the file by spName with the given context, so a value is read back
 * only under the same spName. Writes use apply, so they reach disk asynchronously.
 */
package cn.norrovia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key-value store over SharedPreferences files.
 */
public class ULSharedInfo {

    private static ULSharedInfo instance;

    private ULSharedInfo() {
    }

    public static synchronized ULSharedInfo getInstance() {
        if (instance == null) {
            instance = new ULSharedInfo();
        }
        return instance;
    }

    public void putString(Context context, String spName, String key, String value) {
        getPrefs(context, spName).edit().putString(key, value).apply();
    }

    /**
     * Returns def when the key is absent from that file.
     */
    public String getString(Context context, String spName, String key, String def) {
        return getPrefs(context, spName).getString(key, def);
    }

    public void remove(Context context, String spName, String key) {
        getPrefs(context, spName).edit().remove(key).apply();
    }

    private static SharedPreferences getPrefs(Context context, String spName) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }
}
