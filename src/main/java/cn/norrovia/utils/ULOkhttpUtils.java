package cn.norrovia.utils;

import okhttp3.OkHttpClient;

/**
 * The SDK's one shared OkHttp client.
 */
public class ULOkhttpUtils {

    private static OkHttpClient client;

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * Cancels every queued and running request (on exit).
     */
    public static void cancelAllRequest() {
        getClient().dispatcher().cancelAll();
    }
}
