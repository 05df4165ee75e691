package cn.norrovia.base.adv;

import android.text.TextUtils;

import cn.norrovia.base.ULLog;

/** Detailed ad record: one log line per step of the ad flow. */
public class ULAdvRecord {
    private static final String TAG = "ULAdvRecord";
    private static ULAdvRecord instance;

    private ULAdvRecord() {
    }

    /**
     * synchronized makes threads racing on the first call share one instance.
     */
    public static synchronized ULAdvRecord getInstance() {
        if (instance == null) {
            instance = new ULAdvRecord();
        }
        return instance;
    }

    /** Joins the parts with " | ". */
    public String getRecordFormat(String... parts) {
        // ("ULAdvManager", "k1", "show") gives "ULAdvManager | k1 | show". A null part shows as
        // "null".
        return TextUtils.join(" | ", parts);
    }

    /** Writes one record line. */
    public void upDateAdvRecord(String record) {
        ULLog.i(TAG, record);
    }
}
