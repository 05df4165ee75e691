package cn.norrovia.base.adv;

import android.app.Activity;

import cn.norrovia.base.ULLog;

import com.eclipsesource.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

/** Keeps a native item provider per param and loads native ad items through it. */
public class ULAdvNativeManager {
    private static final String TAG = "ULAdvNativeManager";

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
        ULAdvINativeItemProvider provider = providers.get(param);
        if (provider == null) {
            String msg = "没有该参数对应的原生广告: " + param;
            ULLog.e(TAG, msg);
            callBack.onLoadFailed(showData, "0", msg);
            return;
        }
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "getAdvItem", param));
        provider.getItem(activity, param, new ULAdvINativeItemCallBack() {
            @Override
            public void onLoadSuccess(ULAdvNativeResponseDataItem item) {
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
