package cn.norrovia.base.adv;

import cn.norrovia.base.ULLog;

/** Detailed ad record: one log line per step of the ad flow. */
public class ULAdvRecord {
    private static final String TAG = "ULAdvRecord";
    private static final String SEPARATOR = " | ";
    private static ULAdvRecord instance;

    private ULAdvRecord() {
    }

    public static synchronized ULAdvRecord getInstance() {
        if (instance == null) {
            instance = new ULAdvRecord();
        }
        return instance;
    }

    /** Joins the parts with " | ". */
    public String getRecordFormat(String... parts) {
        if (parts == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    /** Writes one record line. */
    public void upDateAdvRecord(String record) {
        ULLog.i(TAG, record);
    }
}
