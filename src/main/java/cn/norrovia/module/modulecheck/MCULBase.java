package cn.norrovia.module.modulecheck;

import android.view.View;

import com.eclipsesource.json.JsonObject;

/**
 * Base of a module-check panel: MCULManager creates it, calls initData() and initView(),
 * shows getGroupLayout() and calls removeView() when the panel closes.
 */
public abstract class MCULBase {

    /**
     * Called before initView; ad panels set their type list and map here.
     */
    public abstract void initData();

    public abstract View getGroupLayout();

    /**
     * Builds the view that getGroupLayout returns.
     */
    public abstract void initView();

    public abstract void removeView();

    public abstract void updateUi();

    public abstract void onClick();

    /**
     * Whether the pay info object holds the billing point payId.
     */
    public boolean checkId(String payId, JsonObject payInfo) {
        // A null payInfo or a missing key both give false.
        return payInfo != null && payInfo.get(payId) != null;
    }

    /**
     * Pay request for a test payment; isStopDispatch keeps its result away from the game.
     */
    public JsonObject getTestPayData(String payId) {
        JsonObject data = new JsonObject();
        data.set("payId", payId);
        data.set("isStopDispatch", true);
        return data;
    }
}
