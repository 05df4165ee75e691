package cn.norrovia.base;

import android.content.Context;
import android.util.Log;

import com.eclipsesource.json.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The SDK configuration: assets/config.json, loaded once by ULApplication.
 */
public class ULConfig {

    private static final String TAG = "ULConfig";
    private static final String CONFIG_FILE = "config.json";
    /**
     * Null until init runs in ULApplication.attachBaseContext.
     */
    private static JsonObject configJsonObject;

    public static void init(Context context) {
        // Read as UTF-8; try-with-resources closes the asset stream on every path.
        try (Reader in = new InputStreamReader(context.getAssets().open(CONFIG_FILE), "UTF-8")) {
            configJsonObject = JsonObject.readFrom(in);
        } catch (Exception e) {
            // no config or a broken one: run with an empty config
            Log.e(TAG, "load " + CONFIG_FILE + " failed: " + e);
            configJsonObject = new JsonObject();
        }
    }

    public static JsonObject getConfigJsonObject() {
        return configJsonObject;
    }
}
