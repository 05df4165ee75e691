package cn.norrovia.base.adv;

import android.app.Activity;

import com.eclipsesource.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

/** Keeps a native item provider per param and loads native ad items through it. */
public class ULAdvNativeManager {
    private static final String TAG = "ULAdvNativeManager";

    /**
     * Each param has one provider, and binding it again replaces the earlier one.
     */
    private final Map<String, ULAdvINativeItemProvider> providers = new HashMap<String, ULAdvINativeItemProvider>();

    public ULAdvNativeManager() {
    }

    /** The provider bound to this param, or null. */
    public ULAdvINativeItemProvider getProviderByParam(String param) {
        return providers.get(param);
    }

    public void bindNativeObjectItem(String param, ULAdvINativeItemProvider provider) {
        providers.put(param, provider);
    }

    /** Loads one native item for param; the result goes to callBack with showData. */
    public void getAdvItem(Activity activity, String param, final JsonObject showData, final ULAdvINativeCallBack callBack) {
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "getAdvItem", param));
        // param must be bound first. providers.get returns null for an unbound param and this call
        // then throws.
        providers.get(param).getItem(activity, param, new ULAdvINativeItemCallBack() {
            @Override
            public void onLoadSuccess(ULAdvNativeResponseDataItem item) {
                // Success always carries return code "1". showData is the one passed to
                // getAdvItem, captured per call.
                callBack.onLoadSuccess(showData, "1", item);
            }

            @Override
            public void onLoadFailed(String code, String errMsg) {
                callBack.onLoadFailed(showData, code, errMsg);
            }
        });
    }

    /** Result of getAdvItem, with the show data it was asked for. */
    public interface ULAdvINativeCallBack {

        void onLoadSuccess(JsonObject showData, String returnCode, ULAdvNativeResponseDataItem dataItem);

        void onLoadFailed(JsonObject showData, String code, String errMsg);
    }
}
