package cn.norrovia.utils;

import okhttp3.OkHttpClient;

/**
 * The SDK's one shared OkHttp client.
 */
public class ULOkhttpUtils {

    /**
     * Because there is only one client, cancelAllRequest reaches every request made through it.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Cancels every queued and running request (on exit).
     */
    public static void cancelAllRequest() {
        // Cancelled asynchronous calls still get their failure callback.
        client.dispatcher().cancelAll();
    }
}
