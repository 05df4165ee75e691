package cn.norrovia.base.adv;

import android.os.Handler;
import android.os.Looper;

import cn.norrovia.base.ULLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Load timeout tasks keyed by name. A task calls the callback on the main looper
 * after the timeout unless destroyTimeOutTask removed it first.
 */
public class ULAdvTimeOut {
    private static final String TAG = "ULAdvTimeOut";

    private final int timeoutSeconds;
    private final ULAdvITimeOut callBack;
    /**
     * There is at most one pending task per key. All keys share one callback, and the callback is
     * not told the key.
     */
    private final Map<String, Runnable> tasks = new HashMap<String, Runnable>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** timeoutSeconds <= 0 turns the timeout off. */
    public ULAdvTimeOut(int timeoutSeconds, ULAdvITimeOut callBack) {
        this.timeoutSeconds = timeoutSeconds;
        this.callBack = callBack;
    }

    /** Starts the task of this key (a task already pending under the key is replaced). */
    public void createTimeOutTask(final String key) {
        if (timeoutSeconds <= 0) {
            return;
        }
        // Dropping the old task first keeps a replaced task from also firing.
        destroyTimeOutTask(key);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The entry is removed before the callback, so a task the callback creates under
                // the same key stays registered.
                tasks.remove(key);
                ULLog.i(TAG, "time out: " + key);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onAdTimeOut", key));
                callBack.onAdTimeOut();
            }
        };
        tasks.put(key, task);
        // The multiplication is done in long so large values do not overflow int: 3,000,000 s ×
        // 1000 exceeds the int range.
        handler.postDelayed(task, timeoutSeconds * 1000L);
    }

    /** Drops the pending task of this key, if any. */
    public void destroyTimeOutTask(String key) {
        Runnable task = tasks.remove(key);
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }
}
