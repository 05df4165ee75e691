package cn.norrovia.base.adv;

import android.app.Activity;

/** Makes a native ad item for a param; the item reports through the callback. */
public interface ULAdvINativeItemProvider {

    /**
     * ULAdvNativeManager calls this with the same param the provider was bound under.
     */
    ULAdvINativeObjectItem getItem(Activity activity, String param, ULAdvINativeItemCallBack callBack);
}
