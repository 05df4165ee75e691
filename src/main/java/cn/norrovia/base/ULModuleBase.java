package cn.norrovia.base;

import com.eclipsesource.json.JsonObject;

/**
 * Root of every module that NorroViaManager creates from config "module_list" (and of the ad
 * objects).
 */
public abstract class ULModuleBase {

    public abstract void onInitModule();

    public abstract void onDisposeModule();

    /**
     * A game request that NorroViaManager does not handle itself.
     */
    public abstract String onJsonAPI(String json);

    public abstract String onJsonRpcCall(String json);

    /**
     * Fills the channel info of /c/setVersion in place.
     */
    public abstract JsonObject onResultChannelInfo(JsonObject infoObj);
}
