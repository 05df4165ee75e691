package cn.norrovia.base;

import android.content.Context;
import android.util.Log;

import com.eclipsesource.json.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The SDK configuration: assets/config.json, loaded once by ULApplication.
 */
public class ULConfig {

    private static final String TAG = "ULConfig";
    private static final String CONFIG_FILE = "config.json";
    private static JsonObject configJsonObject;

    public static synchronized void init(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(CONFIG_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            configJsonObject = JsonObject.readFrom(out.toString("UTF-8"));
        } catch (Exception e) {
            // no config or a broken one: run with an empty config
            Log.e(TAG, "load " + CONFIG_FILE + " failed: " + e);
            configJsonObject = new JsonObject();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The parsed config; an empty object before init.
     */
    public static synchronized JsonObject getConfigJsonObject() {
        if (configJsonObject == null) {
            return new JsonObject();
        }
        return configJsonObject;
    }
}
