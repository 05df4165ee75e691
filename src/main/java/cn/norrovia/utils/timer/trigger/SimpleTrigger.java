package cn.norrovia.utils.timer.trigger;

import java.util.Date;

import cn.norrovia.utils.timer.schedule.Job;

/**
 * Fires once at its start time.
 */
public class SimpleTrigger extends Trigger {

    private final Date startTime;

    public SimpleTrigger(String name, Date startTime, Job job) {
        super(name, job);
        this.startTime = startTime;
    }

    public Date getStartTime() {
        return startTime;
    }
}
