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
import cn.norrovia.utils.timer.trigger.Trigger;

/**
 * Runs each scheduled trigger's job once, at its start time, on a background thread.
 */
public class ScheduledManager {

    private static final String TAG = "ScheduledManager";
    private static ScheduledManager instance;

    private final ScheduledExecutorService executor;
    // pending jobs by trigger name
    private final Map<String, ScheduledFuture<?>> pending = new HashMap<String, ScheduledFuture<?>>();

    private ScheduledManager() {
        executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ULScheduledManager");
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

    public synchronized void schedule(final Trigger trigger) {
        if (trigger == null || trigger.getJob() == null) {
            return;
        }
        long delay = 0;
        if (trigger instanceof SimpleTrigger && ((SimpleTrigger) trigger).getStartTime() != null) {
            delay = Math.max(0, ((SimpleTrigger) trigger).getStartTime().getTime() - System.currentTimeMillis());
        }
        final String name = trigger.getName();
        // one pending job per name
        cancel(name);
        final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (ScheduledManager.this) {
                    if (name != null && pending.get(name) == self[0]) {
                        pending.remove(name);
                    }
                }
                try {
                    trigger.getJob().execute(trigger);
                } catch (Exception t) {
                    ULLog.e(TAG, "job " + name + " failed: " + t);
                }
            }
        };
        // the task locks this object, so it cannot run before self[0] is set
        self[0] = executor.schedule(task, delay, TimeUnit.MILLISECONDS);
        if (name != null) {
            pending.put(name, self[0]);
        }
    }

    /**
     * Drops the pending job of that name, if any.
     */
    public synchronized void cancel(String name) {
        if (name == null) {
            return;
        }
        ScheduledFuture<?> future = pending.remove(name);
        if (future != null) {
            future.cancel(false);
        }
    }
}
