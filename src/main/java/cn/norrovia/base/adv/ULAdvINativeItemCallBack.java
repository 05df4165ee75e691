package cn.norrovia.base.adv;

/** Result of one native ad item load. */
public interface ULAdvINativeItemCallBack {

    /**
     * item is passed on unchanged to ULAdvINativeCallBack.onLoadSuccess, with return code "1".
     */
    void onLoadSuccess(ULAdvNativeResponseDataItem item);

    void onLoadFailed(String code, String errMsg);
}
