/*
 * Holds the name, start time and job that ScheduledManager reads to run the job once; the name
 * keys the pending job, so a later trigger with that name replaces it.
 */
package cn.norrovia.utils.timer.trigger;

import java.util.Date;

import cn.norrovia.utils.timer.schedule.Job;

/**
 * A named job that fires once at its start time.
 */
public class SimpleTrigger extends Trigger {

    private final String name;
    private final Date startTime;
    private final Job job;

    public SimpleTrigger(String name, Date startTime, Job job) {
        this.name = name;
        this.startTime = startTime;
        this.job = job;
    }

    public String getName() {
        return name;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Job getJob() {
        return job;
    }
}
