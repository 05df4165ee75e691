package cn.norrovia.utils.timer.schedule;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import cn.norrovia.base.ULLog;
import cn.norrovia.utils.timer.trigger.SimpleTrigger;

/**
 * Runs each scheduled trigger's job once, at its start time, on a background thread.
 */
public class ScheduledManager {

    private static final String TAG = "ScheduledManager";
    private static ScheduledManager instance;

    private final ScheduledExecutorService executor;
    // the last job scheduled under each name (cancelling one that already ran does nothing)
    private final Map<String, ScheduledFuture<?>> pending = new HashMap<String, ScheduledFuture<?>>();

    private ScheduledManager() {
        // There is only one thread, so jobs run one after another and a long job delays the next.
        executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ULScheduledManager");
                // The daemon thread keeps a pending job from holding the process open.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static synchronized ScheduledManager getInstance() {
        if (instance == null) {
            instance = new ScheduledManager();
        }
        return instance;
    }

    /**
     * Replaces the pending job of the same name.
     */
    public synchronized void schedule(final SimpleTrigger trigger) {
        // cancel(false) does not interrupt a job that is already running; it only stops one still
        // waiting.
        cancel(trigger.getName());
        // A start time in the past runs the job at once.
        long delay = Math.max(0, trigger.getStartTime().getTime() - System.currentTimeMillis());
        pending.put(trigger.getName(), executor.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    trigger.getJob().execute(trigger);
                } catch (Exception e) {
                    ULLog.e(TAG, "job " + trigger.getName() + " failed: " + e);
                }
            }
        }, delay, TimeUnit.MILLISECONDS));
    }

    /**
     * Drops the pending job of that name, if any.
     */
    public synchronized void cancel(String name) {
        ScheduledFuture<?> future = pending.remove(name);
        if (future != null) {
            future.cancel(false);
        }
    }
}
