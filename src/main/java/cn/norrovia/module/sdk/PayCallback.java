package cn.norrovia.module.sdk;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * Bridge from the vivo SDK wrapper to the module: pay and exit outcomes, and pay info lookup.
 */
public interface PayCallback {
    // Pay outcomes; paying is the request's isStopDispatch flag (true: no answer to the game)
    void paySuccess(JsonObject extraInfo, boolean paying);

    /**
     * Same paying flag as paySuccess.
     */
    void payCancel(JsonObject extraInfo, boolean paying);

    /**
     * Same paying flag as paySuccess.
     */
    void payFailed(JsonObject extraInfo, boolean paying);

    // Exit outcomes, with the exit request data
    void exitConfirm(JsonValue callback);

    /**
     * Cancelled exit; callback is the exit request data, as in exitConfirm.
     */
    void exitCancel(JsonValue callback);

    // Reads a pay info object (for example the channel's billing points) by config key
    JsonObject getPayInfoObj(String key);
}
