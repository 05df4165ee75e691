package cn.norrovia.utils.timer.schedule;

import cn.norrovia.utils.timer.trigger.Trigger;

/**
 * Work that ScheduledManager runs when its trigger fires (on a background thread).
 */
public interface Job {

    /**
     * The firing trigger is passed in, so one Job can serve several triggers.
     */
    void execute(Trigger trigger);
}
